/*
 * Vehicle detail screen: it reads the VehicleInfo that VehicleActivity put under "vehicle_info"
 * and fills the code, type, battery, range, distance, price and condition views. It then adds the
 * vehicle to MapManager's overlay and animates the map to its position at zoom 18. onDestroy
 * clears the overlay items again. obtainMap exposes the MapView through IMapActivity, and the
 * title's right button opens ScanActivity.
 */
package com.ixtavio.vehiclemanager.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.ixtavio.vehiclemanager.R;
import com.ixtavio.vehiclemanager.engine.vehicle.beans.VehicleInfo;
import com.ixtavio.vehiclemanager.utils.VehicleTypeUtils;
import com.ixtavio.vehiclemanager.view.activity.tag.IMapActivity;
import com.ixtavio.vehiclemanager.view.actor.CommonTitle;
import com.ixtavio.vehiclemanager.view.actor.StarBar;
import com.ixtavio.vehiclemanager.view.map.MapManager;

/**
 * 显示车辆详情的界面
 */
public class VehicleDetailActivity extends BaseActivity implements IMapActivity {
    /********* 组件 **********/

    // 地图容器
    private MapView mMapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_detail);
        initComponent();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The data is loaded only on the first resume, so returning from ScanActivity does not add
        // a second overlay item.
        if (isFirstOnResume()) {
            initData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 清除当前显示的概览图层上的item
        MapManager.instance().getOverlayController().clearOverlayItem();
    }

    /**
     * 初始化组件
     */
    private void initComponent() {
        mMapView = (MapView) findViewById(R.id.map_view);
        mMapView.showScaleControl(false);
        mMapView.showZoomControls(false);
        // Hiding both controls and disabling the view makes the map a fixed preview centred on the
        // vehicle.
        mMapView.setEnabled(false);

        // 标题栏
        CommonTitle title = (CommonTitle) findViewById(R.id.title);
        title.setTitleOnClickListener(new CommonTitle.TitleOnClickListener() {
            @Override
            public void onLeftClicked() {
                finish();
            }

            @Override
            public void onRightClicked() {
                Intent intent = new Intent(VehicleDetailActivity.this, ScanActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The vehicle is read from the shared channel, not from the intent. If nothing was stored,
        // the first getter below throws a NullPointerException.
        final VehicleInfo info = getChannelValue("vehicle_info", VehicleInfo.class);

        TextView tv = (TextView) findViewById(R.id.vehicle_code_text);
        tv.setText(info.getDeviceNo());

        // 车辆类型
        tv = (TextView) findViewById(R.id.vehicle_type_text);
        tv.setText(VehicleTypeUtils.getTypeText(info));

        // Bicycles hide the whole battery row. The range text is also only set for non-bicycles,
        // so for a bicycle it keeps the layout's value.
        if (info.isBicycle()) {
            // 非助力车

            // 电量
            findViewById(R.id.battery_layout).setVisibility(View.GONE);

        } else {
            // 助力车

            // 电量
            tv = (TextView) findViewById(R.id.vehicle_battery_text);
            // The battery level is shown as a percentage; for example, 80 shows as "80%".
            tv.setText(info.getCurrentBattery() + "%");

            // 可行驶里程
            tv = (TextView) findViewById(R.id.vehicle_drivable_distance_text);
            // The range value is shown as-is with a metres unit appended.
            tv.setText(info.getRunDistance() + "米");
        }

        // 距离
        tv = (TextView) findViewById(R.id.vehicle_distance_text);
        // The cast to int truncates rather than rounds; for example, 152.7 shows as "152米".
        tv.setText((int) info.getDistance() + "米");

        // 价格
        tv = (TextView) findViewById(R.id.vehicle_price_text);
        // Both prices are formatted to two decimals in the default locale, ten-price first. For
        // example, 0.5 and 1.0 give "0.50-1.00元/分钟".
        tv.setText(String.format("%.2f-%.2f元/分钟", info.getTenPrice(), info.getPrice()));

        // 车辆状态
        StarBar starBar = (StarBar) findViewById(R.id.star_bar);
        // The vehicle's condition value is passed straight to StarBar as the number of stars.
        starBar.setStars(info.getCondition());

        // 在地图上添加覆盖物

        MapManager.instance().getOverlayController().addOverlayItem(info);

        // 地图上显示

        // 定义地图状态
        MapStatus mMapStatus = new MapStatus.Builder()
                .target(info.getPosition())
                .zoom(18)
                .build();
        //定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        //改变地图状态
        mMapView.getMap().animateMapStatus(mMapStatusUpdate);
    }

    @Override
    public MapView obtainMap() {
        // Returns the map view set in initComponent, so it is null before onCreate has run.
        return mMapView;
    }
}
