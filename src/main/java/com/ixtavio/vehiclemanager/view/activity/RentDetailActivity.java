/*
 * Shows a finished rental order and lets the user see, on a map that can't be moved by hand, where
 * the rental started or ended. The order is read from the channel under "order_detail_info".
 * initComponent, run from onCreate, fills the views and sets the listeners. Tapping the start or
 * end row clears the shared overlay controller, adds one OrderDetailOverlay marker at that
 * position and animates the camera there at zoom 18. Once the map has loaded, the start marker is
 * shown the same way. OrderDetailOverlay converts the stored GPS coordinates for the map and picks
 * a marker icon by vehicle type, and onDestroy clears the overlays again.
 */
package com.ixtavio.vehiclemanager.view.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.ixtavio.vehiclemanager.R;
import com.ixtavio.vehiclemanager.engine.account.beans.OrderDetailInfo;
import com.ixtavio.vehiclemanager.view.activity.tag.IMapActivity;
import com.ixtavio.vehiclemanager.view.actor.CommonTitle;
import com.ixtavio.vehiclemanager.view.map.IOverlayItem;
import com.ixtavio.vehiclemanager.view.map.MapManager;

public class RentDetailActivity extends BaseActivity implements IMapActivity {

    /**
     * Assigned in initComponent. Used by the row listeners and the map-loaded callback, and handed
     * out by obtainMap.
     */
    private MapView mMapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rent_detail);
        initComponent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The overlay controller comes from the MapManager singleton, so markers this screen added
        // would stay unless they are cleared here.
        MapManager.instance().getOverlayController().clearOverlayItem();
    }

    private void initComponent() {
        mMapView = (MapView) findViewById(R.id.map_view);
        mMapView.showScaleControl(false);
        mMapView.showZoomControls(false);
        // Scale and zoom controls are hidden and the view is disabled, so only the row listeners
        // and the load callback move the camera.
        mMapView.setEnabled(false);
        CommonTitle title = (CommonTitle) findViewById(R.id.title);
        title.setTitleOnClickListener(new CommonTitle.TitleOnClickListener() {
            @Override
            public void onLeftClicked() {
                finish();
            }

            // The right title button has no action on this screen.
            @Override
            public void onRightClicked() {

            }
        });
        // info is final so the listeners below can capture it. It is used without a null check, so
        // an OrderDetailInfo must be stored under "order_detail_info" before onCreate.
        final OrderDetailInfo info = getChannelValue("order_detail_info", OrderDetailInfo.class);
        ((TextView)findViewById(R.id.vehicle_code_text)).setText(info.getDeviceNo());
        ((TextView)findViewById(R.id.vehicle_type_text)).setText(getTypeText(info));
        ((TextView)findViewById(R.id.rent_start_date)).setText(info.getStartDate());
        ((TextView)findViewById(R.id.rent_end_date)).setText(info.getEndDate());
        ((TextView)findViewById(R.id.vehicle_rent_time_text)).setText(info.getTotalTime());
        ((TextView)findViewById(R.id.vehicle_rent_price_text)).setText(info.getAmount()+"元");
        ((TextView)findViewById(R.id.vehicle_user_name_text)).setText(info.getName());
        ((TextView)findViewById(R.id.vehicle_phone_text)).setText(info.getUserName());
        // Clearing first keeps exactly one marker on the map. The camera target is taken from a
        // second overlay built with the same position and type, so it gets the same converted
        // coordinate as the marker.
        findViewById(R.id.rent_start_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MapManager.instance().getOverlayController().clearOverlayItem();
                MapManager.instance().getOverlayController().addOverlayItem(new OrderDetailOverlay(info.getStartPosition(), info.getType()));
                MapStatus mMapStatus = new MapStatus.Builder()
                        .target(new OrderDetailOverlay(info.getStartPosition(), info.getType()).getItemPosition())
                        .zoom(18f)
                        .build();
                MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
                mMapView.getMap().animateMapStatus(mMapStatusUpdate);
            }
        });
        // Mirrors the start row, but uses the end position. Switching back and forth between the
        // two rows swaps the single marker each time.
        findViewById(R.id.rent_end_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MapManager.instance().getOverlayController().clearOverlayItem();
                MapManager.instance().getOverlayController().addOverlayItem(new OrderDetailOverlay(info.getEndPosition(), info.getType()));
                MapStatus mMapStatus = new MapStatus.Builder()
                        .target(new OrderDetailOverlay(info.getEndPosition(), info.getType()).getItemPosition())
                        .zoom(18f)
                        .build();
                MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
                mMapView.getMap().animateMapStatus(mMapStatusUpdate);
            }
        });
        // The initial state matches a tap on the start row: start marker, camera on the start
        // position. It waits until the map has loaded, when this screen's map is the current one.
        mMapView.getMap().setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // Same steps as the start row's listener, but without the clear.
                MapManager.instance().getOverlayController().addOverlayItem(new OrderDetailOverlay(info.getStartPosition(), info.getType()));
                MapStatus mMapStatus = new MapStatus.Builder()
                        .target(new OrderDetailOverlay(info.getStartPosition(), info.getType()).getItemPosition())
                        .zoom(18f)
                        .build();
                MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
                mMapView.getMap().animateMapStatus(mMapStatusUpdate);
            }
        });
    }

    /**
     * Types 1 to 4 map to a letter label, so type 3 gives "C型". Any other value keeps the empty
     * string, even though getIcon below has icons for types up to 10.
     */
    private String getTypeText(OrderDetailInfo info) {
        String text = "";
        switch (info.getType()) {
            case 1:
                text = "A型";
                break;
            case 2:
                text = "B型";
                break;
            case 3:
                text = "C型";
                break;
            case 4:
                text = "D型";
                break;
        }
        return text;
    }

    /**
     * An inner class holding the raw stored position and the vehicle type. The overlay controller
     * asks it for its converted position and its icon.
     */
    class OrderDetailOverlay implements IOverlayItem {

        LatLng position;

        int type;

        OrderDetailOverlay(LatLng position, int type) {
            this.position = position;
            this.type = type;
        }

        @Override
        public LatLng getItemPosition() {
            // Stored positions are GPS coordinates; convert them for the Baidu map
            return new CoordinateConverter()
                    .from(CoordinateConverter.CoordType.GPS)
                    .coord(position)
                    .convert();
        }

        @Override
        public Bitmap getIcon(Context context) {
            // Types 1 to 10 map to overlay_a through overlay_j in order, for example 4 gives
            // overlay_d. Any other value falls back to overlay_a. The cast below throws a
            // ClassCastException if the resource is not a bitmap drawable.
            int resourceID;
            switch (type) {
                case 1:
                    resourceID = R.drawable.overlay_a;
                    break;
                case 2:
                    resourceID = R.drawable.overlay_b;
                    break;
                case 3:
                    resourceID = R.drawable.overlay_c;
                    break;
                case 4:
                    resourceID = R.drawable.overlay_d;
                    break;
                case 5:
                    resourceID = R.drawable.overlay_e;
                    break;
                case 6:
                    resourceID = R.drawable.overlay_f;
                    break;
                case 7:
                    resourceID = R.drawable.overlay_g;
                    break;
                case 8:
                    resourceID = R.drawable.overlay_h;
                    break;
                case 9:
                    resourceID = R.drawable.overlay_i;
                    break;
                case 10:
                    resourceID = R.drawable.overlay_j;
                    break;
                default:
                    resourceID = R.drawable.overlay_a;
                    break;
            }
            return ((BitmapDrawable)context.getResources().getDrawable(resourceID)).getBitmap();
        }

        /**
         * Tapping the marker does nothing, and onRelease has nothing to free.
         */
        @Override
        public void onClick(Context context, BaiduMap baiduMap) {

        }

        @Override
        public void onRelease() {

        }
    }

    /**
     * Returns the map assigned in initComponent; it is null before onCreate has run.
     */
    @Override
    public MapView obtainMap() {
        return mMapView;
    }

}
