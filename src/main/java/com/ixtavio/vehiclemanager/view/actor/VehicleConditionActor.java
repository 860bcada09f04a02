/*
 * A text label that shows a vehicle condition as one character on a coloured rounded background;
 * each VehicleCondition constant pairs the text with its drawable.
 */
package com.ixtavio.vehiclemanager.view.actor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixtavio.vehiclemanager.R;

/**
 * 车辆状态
 *
 */
public class VehicleConditionActor extends TextView {

	public VehicleConditionActor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Applies both fields of the constant, so text and colour always change together.
	 */
	public void setCondition(VehicleCondition type) {
		setText(type.mTypeText);
		setBackgroundResource(type.mTypeBackground);
	}

	public enum VehicleCondition {

		EMPTY("空", R.drawable.shape_corner_blue_deep),
		RENT("租", R.drawable.shape_corner_orange),
		BATTERY("电", R.drawable.shape_corner_green),
		BROKEN("坏", R.drawable.shape_corner_yellow),
		WAIT("待", R.drawable.shape_corner_purple),
		OUTSIDE("外", R.drawable.shape_corner_blue);

		private String mTypeText;
		private int mTypeBackground;
		VehicleCondition(String text, int background) {
			mTypeText = text;
			mTypeBackground = background;
		}
	}

}
