/*
 * Builds a vehicle search from five filter checkboxes and the device's last known location. It
 * sends the search for the current user and opens VehicleManagerActivity with the results. Results
 * travel through the shared channel under "vehicle_infos", with "is_from_query" set so the list
 * screen hides its own query button. An empty result keeps this screen open with a toast. A null
 * result shows the server's error text, or a generic message when that text is empty.
 */
package com.ixtavio.vehiclemanager.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.ixtavio.vehiclemanager.R;
import com.ixtavio.vehiclemanager.engine.account.AccountManager;
import com.ixtavio.vehiclemanager.engine.location.LocationManager;
import com.ixtavio.vehiclemanager.engine.server.vehicle.GetBikeListByManagerSearchRequire;
import com.ixtavio.vehiclemanager.engine.server.vehicle.VehicleRequest;
import com.ixtavio.vehiclemanager.engine.vehicle.beans.VehicleInfo;
import com.ixtavio.vehiclemanager.view.actor.CommonTitle;

import java.util.List;

/**
 * 车辆查询
 *
 */

public class VehicleQueryActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_query);

        initComponent();
    }

    private void initComponent(){
        final CheckBox allCheck = (CheckBox)findViewById(R.id.query_all_check);
        // These boxes are independent: each row toggles only its own box, and checking "all" does
        // not change the other four. All five flags are sent as they stand.
        findViewById(R.id.query_all_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allCheck.setChecked(!allCheck.isChecked());
            }
        });

        final CheckBox normalCheck = (CheckBox)findViewById(R.id.query_normal_check);
        findViewById(R.id.query_normal_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                normalCheck.setChecked(!normalCheck.isChecked());
            }
        });

        final CheckBox batteryCheck = (CheckBox)findViewById(R.id.query_battery_check);
        findViewById(R.id.query_battery_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                batteryCheck.setChecked(!batteryCheck.isChecked());
            }
        });

        final CheckBox problemCheck = (CheckBox)findViewById(R.id.query_problem_check);
        findViewById(R.id.query_problem_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                problemCheck.setChecked(!problemCheck.isChecked());
            }
        });

        final CheckBox repairCheck = (CheckBox)findViewById(R.id.query_repair_check);
        findViewById(R.id.query_repair_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                repairCheck.setChecked(!repairCheck.isChecked());
            }
        });

        CommonTitle title = (CommonTitle)findViewById(R.id.title);
        title.setTitleOnClickListener(new CommonTitle.TitleOnClickListener() {
            @Override
            public void onLeftClicked() {
                finish();
            }

            @Override
            public void onRightClicked() {
                // The dialog stays up until the callback runs.
                showDialog("数据获取中");

                GetBikeListByManagerSearchRequire require = new GetBikeListByManagerSearchRequire() {
                    @Override
                    public void onGetBikeListByManagerSearch(List<VehicleInfo> vehicleInfos, String errorInfo) {
                        dismissDialog();
                        if(vehicleInfos != null){
                            // An empty list is handled apart from failure, so the list screen is
                            // never opened with nothing to show.
                            if(vehicleInfos.isEmpty()){
                                showToast("未检索到数据");
                            }else{
                                putChannelValue("vehicle_infos", vehicleInfos);
                                Intent intent = new Intent(VehicleQueryActivity.this, VehicleManagerActivity.class);
                                intent.putExtra("is_from_query", true);
                                startActivity(intent);
                            }
                        }else{
                            if(TextUtils.isEmpty(errorInfo)){
                                showToast("获取数据失败");
                            }else{
                                showToast(errorInfo);
                            }
                        }
                    }
                };

                // The current user's id is sent as the request id.
                require.setId(AccountManager.instance().getUserID());
                require.setAll(allCheck.isChecked());
                require.setNormal(normalCheck.isChecked());
                require.setBattery(batteryCheck.isChecked());
                require.setWrong(problemCheck.isChecked());
                require.setMaintain(repairCheck.isChecked());

                // Position is optional: when the location manager has no last location yet, the
                // search is sent without one.
                BDLocation location = LocationManager.instance().getLastLocation();
                if(location != null){
                    // Only the latitude and longitude are taken from the location.
                    require.setPosition(new LatLng(location.getLatitude(), location.getLongitude()));
                }

                VehicleRequest request = new VehicleRequest();
                request.getBikeListByManagerSearch(require);
            }
        });
    }
}
