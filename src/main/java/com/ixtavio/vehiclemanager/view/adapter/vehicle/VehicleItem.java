/*
 * Inflates one vehicle row and fills it from a VehicleInfo. The device number, distance with an m
 * suffix, battery percentage and type name go to text views, and the numeric type picks a
 * VehicleTypeActor.VehicleType for the type widget. All child views are found once in the
 * constructor, so setContent can be called repeatedly on the same item.
 */
package com.ixtavio.vehiclemanager.view.adapter.vehicle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixtavio.vehiclemanager.R;
import com.ixtavio.vehiclemanager.engine.vehicle.beans.VehicleInfo;
import com.ixtavio.vehiclemanager.view.actor.VehicleTypeActor;
import com.ixtavio.vehiclemanager.view.adapter.base.ContentItem;

public class VehicleItem implements ContentItem {
    private TextView mCodeText;
    private TextView mDistanceText;
    private TextView mElectricityText;
    private VehicleTypeActor mTypeActor;
    private TextView mTypeContentText;
    private View mRootView;

    public VehicleItem(Context context) {
        mRootView = LayoutInflater.from(context).inflate(R.layout.item_listview_vehicle, null);

        mCodeText = (TextView) mRootView.findViewById(R.id.vehicle_code_text);
        mDistanceText = (TextView) mRootView.findViewById(R.id.vehicle_distance_text);
        mElectricityText = (TextView) mRootView.findViewById(R.id.vehicle_battery_text);
        mTypeActor = (VehicleTypeActor) mRootView.findViewById(R.id.vehicle_type_actor);
        mTypeContentText = (TextView) mRootView.findViewById(R.id.vehicle_type_content_text);
    }

    @Override
    public View getView() {
        return mRootView;
    }

    public void setContent(VehicleInfo vehicleInfo) {
        mCodeText.setText(vehicleInfo.getDeviceNo());
        // Casting to int drops any fraction before the m suffix is added, so a distance of 12.9
        // reads 12m.
        mDistanceText.setText((int) vehicleInfo.getDistance() + "m");
        // The battery value is shown as given with a % sign appended, so 80 becomes 80%; no range
        // is enforced here.
        mElectricityText.setText(vehicleInfo.getCurrentBattery() + "%");
        mTypeContentText.setText(vehicleInfo.getTypeName());

        // Types 1 through 10 map in order to A_TYPE through J_TYPE, so type 3 selects C_TYPE.
        // There is no default branch, so any other value leaves the actor on the type it was last
        // given.
        switch (vehicleInfo.getType()) {
            case 1:
                mTypeActor.setType(VehicleTypeActor.VehicleType.A_TYPE);
                break;
            case 2:
                mTypeActor.setType(VehicleTypeActor.VehicleType.B_TYPE);
                break;
            case 3:
                mTypeActor.setType(VehicleTypeActor.VehicleType.C_TYPE);
                break;
            case 4:
                mTypeActor.setType(VehicleTypeActor.VehicleType.D_TYPE);
                break;
            case 5:
                mTypeActor.setType(VehicleTypeActor.VehicleType.E_TYPE);
                break;
            case 6:
                mTypeActor.setType(VehicleTypeActor.VehicleType.F_TYPE);
                break;
            case 7:
                mTypeActor.setType(VehicleTypeActor.VehicleType.G_TYPE);
                break;
            case 8:
                mTypeActor.setType(VehicleTypeActor.VehicleType.H_TYPE);
                break;
            case 9:
                mTypeActor.setType(VehicleTypeActor.VehicleType.I_TYPE);
                break;
            case 10:
                mTypeActor.setType(VehicleTypeActor.VehicleType.J_TYPE);
                break;
        }
    }
}
