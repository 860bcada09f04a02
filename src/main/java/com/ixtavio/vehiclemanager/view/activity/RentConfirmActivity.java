/*
 * Shows one vehicle's details on a map preview that can't be moved by hand, and lets a logged-in
 * user place a rental order for it, with or without insurance. The vehicle is read from the shared
 * channel under "vehicle_info". onCreate sets the layout and configures the map and title bar.
 * onResume calls initData to fill the views, wire the buttons and place the map marker. The
 * confirm button sends an AddOrderRequire through OrderRequest. Its callback either opens
 * RentSuccessActivity with the lock details of the returned vehicle or shows the failure message.
 * Users who aren't logged in are sent to LoginActivity instead.
 */
package com.ixtavio.vehiclemanager.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.ixtavio.vehiclemanager.R;
import com.ixtavio.vehiclemanager.engine.account.AccountManager;
import com.ixtavio.vehiclemanager.engine.server.order.AddOrderRequire;
import com.ixtavio.vehiclemanager.engine.server.order.OrderRequest;
import com.ixtavio.vehiclemanager.engine.vehicle.beans.VehicleInfo;
import com.ixtavio.vehiclemanager.utils.VehicleTypeUtils;
import com.ixtavio.vehiclemanager.view.activity.tag.IMapActivity;
import com.ixtavio.vehiclemanager.view.actor.CommonTitle;
import com.ixtavio.vehiclemanager.view.actor.StarBar;
import com.ixtavio.vehiclemanager.view.map.MapManager;

public class RentConfirmActivity extends BaseActivity implements IMapActivity {

    /**
     * Assigned in initComponent during onCreate, then moved by initData and handed out by
     * obtainMap for IMapActivity.
     */
    private MapView mMapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rent_confirm);
        initComponent();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // initData runs only when isFirstOnResume() returns true. On any other resume nothing is
        // called, so the listeners and the map marker are not set up a second time.
        if (isFirstOnResume()) {
            initData();
        }
    }

    private void initComponent() {
        mMapView = (MapView) findViewById(R.id.map_view);
        mMapView.showScaleControl(false);
        mMapView.showZoomControls(false);
        // The map is a static preview: scale and zoom controls are hidden and the view is
        // disabled, so the camera moves only when initData animates it.
        mMapView.setEnabled(false);
        CommonTitle title = (CommonTitle) findViewById(R.id.title);
        title.setTitleOnClickListener(new CommonTitle.TitleOnClickListener() {
            @Override
            public void onLeftClicked() {
                finish();
            }

            @Override
            public void onRightClicked() {
                // The right title button opens the scanner screen instead of leaving this one.
                startActivity(new Intent(RentConfirmActivity.this, ScanActivity.class));
            }
        });
    }

    private void initData() {
        // info is used without a null check and is captured by the click listeners below, so a
        // VehicleInfo must be stored under "vehicle_info" before this screen first resumes.
        final VehicleInfo info = getChannelValue("vehicle_info", VehicleInfo.class);
        ((TextView)findViewById(R.id.vehicle_code_text)).setText(info.getDeviceNo());
        ((TextView)findViewById(R.id.vehicle_type_text)).setText(VehicleTypeUtils.getTypeText(info));
        // Bicycles have no battery, so the whole battery row is hidden. Other types show the
        // charge and the drivable distance, for example 80 and 3500 become "80%" and "3500米".
        if (info.isBicycle()) {
            findViewById(R.id.battery_layout).setVisibility(View.GONE);
        } else {
            ((TextView)findViewById(R.id.vehicle_battery_text)).setText(info.getCurrentBattery()+"%");
            ((TextView)findViewById(R.id.vehicle_drivable_distance_text)).setText(info.getRunDistance()+"米");
        }
        ((TextView)findViewById(R.id.vehicle_distance_text)).setText((int)info.getDistance()+"米");
        ((TextView)findViewById(R.id.vehicle_price_text)).setText(String.format("%.2f-%.2f元/分钟", info.getTenPrice(), info.getPrice()));
        ((StarBar)findViewById(R.id.star_bar)).setStars(info.getCondition());
        // Tapping anywhere on the insurance row flips the checkbox. Its state is only read when
        // confirm is tapped, so the last toggle before that tap decides the order.
        final CheckBox insuranceCheck = (CheckBox) findViewById(R.id.insurance_check);
        findViewById(R.id.insurance_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                insuranceCheck.setChecked(!insuranceCheck.isChecked());
            }
        });
        findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is checked on each click rather than once when the screen opens. A user
                // sent to LoginActivity can therefore come back and confirm without reopening this
                // screen.
                if (AccountManager.instance().isLoginStatus()) {
                    showDialog("正在发送请求");
                    AddOrderRequire require = new AddOrderRequire() {
                        @Override
                        public void onAddOrder(VehicleInfo vehicleInfo, String message) {
                            dismissDialog();
                            // A non-null vehicle means the order succeeded. Its extras use the
                            // same keys that RentSuccessActivity reads back.
                            if (vehicleInfo != null) {
                                Intent intent = new Intent(RentConfirmActivity.this, RentSuccessActivity.class);
                                intent.putExtra("lock_password", vehicleInfo.getLockPassword());
                                intent.putExtra("device_no", vehicleInfo.getDeviceNo());
                                intent.putExtra("run_distance", vehicleInfo.getRunDistance());
                                intent.putExtra("is_ble_lock", vehicleInfo.isBluetoothLock());
                                intent.putExtra("ble_lock_password", vehicleInfo.getBluetoothPassword());
                                startActivity(intent);
                            } else {
                                // A null or empty server message falls back to a generic failure
                                // text.
                                if (TextUtils.isEmpty(message)) {
                                    showToast("添加订单失败");
                                } else {
                                    showToast(message);
                                }
                            }
                        }
                    };
                    // The order carries the vehicle id, the current user id and the insurance
                    // flag. The progress dialog shown above is dismissed only inside onAddOrder.
                    require.setId(info.getId());
                    require.setUserID(AccountManager.instance().getUserID());
                    require.setInsurance(insuranceCheck.isChecked());
                    new OrderRequest().addOrder(require);
                } else {
                    showToast("请先登录账号");
                    startActivity(new Intent(RentConfirmActivity.this, LoginActivity.class));
                }
            }
        });
        // The marker goes through the shared overlay controller, and the camera then animates to
        // the vehicle at zoom 18.
        MapManager.instance().getOverlayController().addOverlayItem(info);
        MapStatus mMapStatus = new MapStatus.Builder()
                .target(info.getPosition())
                .zoom(18f)
                .build();
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        mMapView.getMap().animateMapStatus(mMapStatusUpdate);
    }

    /**
     * Returns the map assigned in initComponent; it is null before onCreate has run.
     */
    @Override
    public MapView obtainMap() {
        return mMapView;
    }

}
