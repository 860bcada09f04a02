/*
 * A text label for vehicle types A to J. Each VehicleType constant pairs a "型" label with a
 * rounded background drawable, and setType applies the two together.
 */
package com.ixtavio.vehiclemanager.view.actor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixtavio.vehiclemanager.R;

/**
 * 车辆标签
 *
 */
public class VehicleTypeActor extends TextView {

	public VehicleTypeActor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setType(VehicleType type) {
		setText(type.mTypeText);
		setBackgroundResource(type.mTypeBackground);
	}

	public enum VehicleType {

		/**
		 * Types A to D reuse the coloured shapes that VehicleConditionActor also uses, while E to
		 * J each have their own drawable.
		 */
		A_TYPE("A型", R.drawable.shape_corner_blue),
		B_TYPE("B型", R.drawable.shape_corner_orange),
		C_TYPE("C型", R.drawable.shape_corner_green),
		D_TYPE("D型", R.drawable.shape_corner_yellow),
		E_TYPE("E型", R.drawable.shape_corner_e),
		F_TYPE("F型", R.drawable.shape_corner_f),
		G_TYPE("G型", R.drawable.shape_corner_g),
		H_TYPE("H型", R.drawable.shape_corner_h),
		I_TYPE("I型", R.drawable.shape_corner_i),
		J_TYPE("J型", R.drawable.shape_corner_j);

		private String mTypeText;
		private int mTypeBackground;
		VehicleType(String text, int background) {
			mTypeText = text;
			mTypeBackground = background;
		}
	}

}
