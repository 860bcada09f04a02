/*
 * Shows the details of one vehicle that an earlier screen placed in the shared channel under
 * "vehicle_info", and marks it on a Baidu map. initComponent and initData both read that same
 * channel value, so it must be stored before this activity starts. The manage button opens
 * VehicleOperationActivity with the vehicle's id. Tapping the recent-situation row fetches that
 * bike's orders and hands them to RentActivity through the channel under "order_infos". Map
 * overlays and the camera move wait until the map reports it has loaded.
 */
package com.ixtavio.vehiclemanager.view.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.DistanceUtil;
import com.ixtavio.vehiclemanager.R;
import com.ixtavio.vehiclemanager.engine.account.beans.OrderInfo;
import com.ixtavio.vehiclemanager.engine.server.order.GetOrderByBikeIdRequire;
import com.ixtavio.vehiclemanager.engine.server.order.OrderRequest;
import com.ixtavio.vehiclemanager.engine.vehicle.beans.VehicleInfo;
import com.ixtavio.vehiclemanager.view.activity.tag.IMapActivity;
import com.ixtavio.vehiclemanager.view.actor.CommonTitle;
import com.ixtavio.vehiclemanager.view.actor.StarBar;
import com.ixtavio.vehiclemanager.view.map.IOverlayItem;
import com.ixtavio.vehiclemanager.view.map.MapManager;

import java.util.List;

/**
 * 车辆管理详情界面
 */

public class VehicleManageDetailActivity extends BaseActivity implements IMapActivity {

    /**
     * Returned by obtainMap, which the IMapActivity interface requires.
     */
    private MapView mMapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_manage_detail);

        initComponent();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void initComponent(){

        mMapView = (MapView)findViewById(R.id.map_view);
        // Scale and zoom controls are hidden and the view is disabled, so the map here only
        // displays the positions.
        mMapView.showScaleControl(false);
        mMapView.showZoomControls(false);
        mMapView.setEnabled(false);

        CommonTitle title = (CommonTitle)findViewById(R.id.title);
        title.setTitleOnClickListener(new CommonTitle.TitleOnClickListener() {
            @Override
            public void onLeftClicked() {
                finish();
            }

            @Override
            public void onRightClicked() {

            }
        });

        // Final so the click listener can capture it; the id is read when the button is tapped,
        // not now.
        final VehicleInfo info = getChannelValue("vehicle_info", VehicleInfo.class);
        findViewById(R.id.manage_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VehicleManageDetailActivity.this, VehicleOperationActivity.class);
                intent.putExtra("vehicle_id", info.getId());
                startActivity(intent);
            }
        });
    }

    private void initData(){

        final VehicleInfo info = getChannelValue("vehicle_info", VehicleInfo.class);
        ((TextView)findViewById(R.id.vehicle_code_text)).setText(info.getDeviceNo());
        ((TextView)findViewById(R.id.vehicle_type_text)).setText(info.getTypeName());
        ((TextView)findViewById(R.id.vehicle_battery_text)).setText(info.getCurrentBattery() + "%");
        ((TextView)findViewById(R.id.vehicle_lock_text)).setText(info.getLockPassword());
        ((TextView)findViewById(R.id.battery_lock_text))
                .setText(info.getBatteryPassword());
        ((StarBar)findViewById(R.id.star_bar)).setStars(info.getCondition());

        findViewById(R.id.recent_situation_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress dialog stays up until the callback runs; dismissDialog is called
                // first, whatever the outcome.
                showDialog("数据获取中");
                GetOrderByBikeIdRequire require = new GetOrderByBikeIdRequire() {
                    @Override
                    public void onGetOrderByBikeId(List<OrderInfo> orderInfos, String errorInfo) {
                        dismissDialog();
                        // Any non-null list, even an empty one, is passed on to RentActivity; only
                        // null counts as failure, and an empty error text falls back to a generic
                        // message.
                        if(orderInfos != null){
                            putChannelValue("order_infos", orderInfos);
                            Intent intent = new Intent(VehicleManageDetailActivity.this, RentActivity.class);
                            startActivity(intent);
                        }else{
                            if(TextUtils.isEmpty(errorInfo)){
                                showToast("获取数据失败");
                            }else{
                                showToast(errorInfo);
                            }
                        }
                    }
                };

                require.setId(info.getId());

                OrderRequest request = new OrderRequest();
                request.getOrderByBikeId(require);
            }
        });

        // Overlays and camera changes wait for the map-loaded callback; a vehicle with no position
        // gets no marker and no camera move.
        mMapView.getMap().setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {

                if(info.getPosition() != null){
                    MapManager.instance().getOverlayController().addOverlayItem(info);

                    // DistanceUtil returns metres, so a second marker with the same icon is placed
                    // at the phone position only when the two points are more than 10 metres
                    // apart; a phone right beside the vehicle therefore adds no duplicate icon.
                    if(DistanceUtil.getDistance(info.getPosition(), info.getPhonePosition()) > 10){
                        MapManager.instance().getOverlayController().addOverlayItem(new IOverlayItem() {
                            @Override
                            public Bitmap getIcon(Context context) {
                                return info.getIcon(context);
                            }

                            @Override
                            public LatLng getItemPosition() {
                                return info.getPhonePosition();
                            }

                            @Override
                            public void onClick(Context context, BaiduMap mBaiduMap) {

                            }

                            @Override
                            public void onRelease() {

                            }
                        });
                    }

                    // The camera is fitted to a box covering both the vehicle and the phone
                    // position. The size passed is half the view's, so the box fits into a region
                    // half as wide and half as tall as the map, e.g. a 1080x800 view fits it into
                    // 540x400 and leaves a margin around both points.
                    LatLngBounds bounds = new LatLngBounds.Builder()
                            .include(info.getPosition()).include(info.getPhonePosition()).build();
                    MapStatusUpdate update = MapStatusUpdateFactory.newLatLngBounds(bounds, mMapView.getWidth() / 2, mMapView.getHeight() / 2);
                    mMapView.getMap().animateMapStatus(update);
                }
            }
        });
    }

    /**
     * Exposes this screen's map view through the IMapActivity interface.
     */
    @Override
    public MapView obtainMap() {
        return mMapView;
    }
}
