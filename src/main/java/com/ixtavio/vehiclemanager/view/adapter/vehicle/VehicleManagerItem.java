/*
 * Inflates one managed-vehicle row and fills it from a VehicleInfo. It shows the same code,
 * distance, battery and type text as the plain vehicle row, plus battery and rental times, and it
 * maps the numeric status to a VehicleConditionActor.VehicleCondition. View references are
 * resolved once in the constructor and reused by every setContent call.
 */
package com.ixtavio.vehiclemanager.view.adapter.vehicle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixtavio.vehiclemanager.R;
import com.ixtavio.vehiclemanager.engine.vehicle.beans.VehicleInfo;
import com.ixtavio.vehiclemanager.view.actor.VehicleConditionActor;
import com.ixtavio.vehiclemanager.view.adapter.base.ContentItem;

public class VehicleManagerItem implements ContentItem {
    private TextView mCodeText;
    private TextView mDistanceText;
    private TextView mElectricityText;
    private VehicleConditionActor mConditionActor;
    private TextView mTypeContentText;
    private TextView mBatteryTimeText;
    private TextView mOrderTimeText;
    private View mRootView;

    public VehicleManagerItem(Context context) {
        mRootView = LayoutInflater.from(context).inflate(R.layout.item_listview_vehicle_manager, null);

        mCodeText = (TextView) mRootView.findViewById(R.id.vehicle_code_text);
        mDistanceText = (TextView) mRootView.findViewById(R.id.vehicle_distance_text);
        mElectricityText = (TextView) mRootView.findViewById(R.id.vehicle_battery_text);
        mConditionActor = (VehicleConditionActor) mRootView.findViewById(R.id.vehicle_condition_actor);
        mTypeContentText = (TextView) mRootView.findViewById(R.id.vehicle_type_content_text);
        mBatteryTimeText = (TextView) mRootView.findViewById(R.id.vehicle_battery_time_text);
        mOrderTimeText = (TextView) mRootView.findViewById(R.id.vehicle_order_time_text);
    }

    @Override
    public View getView() {
        return mRootView;
    }

    public void setContent(VehicleInfo vehicleInfo) {
        mCodeText.setText(vehicleInfo.getDeviceNo());
        // The int cast discards any fraction before the m suffix is added, so 12.9 is shown as
        // 12m.
        mDistanceText.setText((int) vehicleInfo.getDistance() + "m");
        mElectricityText.setText(vehicleInfo.getCurrentBattery() + "%");
        mTypeContentText.setText(vehicleInfo.getTypeName());
        // The battery and rental times are prefixed with fixed labels and concatenated as
        // returned, with no formatting of their own.
        mBatteryTimeText.setText("电池：" + vehicleInfo.getBatteryTime());
        mOrderTimeText.setText("租车：" + vehicleInfo.getOrderTime());

        // Statuses 0 to 5 map in order to EMPTY, RENT, WAIT, BROKEN, BATTERY and OUTSIDE, so
        // status 3 selects BROKEN. Any other status has no branch and leaves the actor on its
        // previous condition.
        switch (vehicleInfo.getStatus()) {
            case 0:
                mConditionActor.setCondition(VehicleConditionActor.VehicleCondition.EMPTY);
                break;
            case 1:
                mConditionActor.setCondition(VehicleConditionActor.VehicleCondition.RENT);
                break;
            case 2:
                mConditionActor.setCondition(VehicleConditionActor.VehicleCondition.WAIT);
                break;
            case 3:
                mConditionActor.setCondition(VehicleConditionActor.VehicleCondition.BROKEN);
                break;
            case 4:
                mConditionActor.setCondition(VehicleConditionActor.VehicleCondition.BATTERY);
                break;
            case 5:
                mConditionActor.setCondition(VehicleConditionActor.VehicleCondition.OUTSIDE);
                break;
        }
    }
}
