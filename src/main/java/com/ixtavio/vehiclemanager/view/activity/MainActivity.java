/*
 * Home screen built on a Baidu MapView: it centers on the user's location, loads vehicles near the
 * map center and draws them as overlay items, and routes to the account, scan, vehicle list and
 * give-back screens. Location comes from LocationManager, first from its last known fix and then
 * through an observer that also feeds the map's my-location marker. Loading is guarded by an
 * AtomicBoolean so only one request runs at a time. A later map move reloads only when the center
 * has moved further than the spread of the last loaded vehicles. On resume it prompts for mobile
 * data and then for location settings.
 */
package com.ixtavio.vehiclemanager.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.ixtavio.vehiclemanager.R;
import com.ixtavio.vehiclemanager.engine.account.AccountManager;
import com.ixtavio.vehiclemanager.engine.hardware.SettingManager;
import com.ixtavio.vehiclemanager.engine.location.LocationManager;
import com.ixtavio.vehiclemanager.engine.location.LocationObserver;
import com.ixtavio.vehiclemanager.engine.server.order.OrderRequest;
import com.ixtavio.vehiclemanager.engine.server.order.TrackBikeRequire;
import com.ixtavio.vehiclemanager.engine.vehicle.VehicleManager;
import com.ixtavio.vehiclemanager.engine.vehicle.VehicleObserver;
import com.ixtavio.vehiclemanager.engine.vehicle.beans.VehicleInfo;
import com.ixtavio.vehiclemanager.view.activity.tag.IMapActivity;
import com.ixtavio.vehiclemanager.view.actor.ConfirmDialog;
import com.ixtavio.vehiclemanager.view.map.MapManager;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class MainActivity extends BaseActivity implements IMapActivity {
    /**
     * Milliseconds allowed between two back presses: a second press 2.5 s after the first exits,
     * one 3.5 s after does not.
     */
    private static final int BACK_TO_EXIT_SPAN = 3000;

    private MapView mMapView;

    private boolean mIsBackPressed;
    private long mLastBackTime;

    /**
     * Null until the first fix arrives; the location observer relies on that null to move the
     * camera only for the first fix.
     */
    private volatile BDLocation mMyLocation;

    private LocationObserver mLocationObserver;

    /**
     * True while a nearby-vehicle request is outstanding; compareAndSet in synchronizeData turns
     * away new requests until the reply clears it.
     */
    private AtomicBoolean mIsSynchronizing = new AtomicBoolean(false);
    private List<VehicleInfo> mVehicleInfos;

    private LatLng mLastRefreshLocation;
    /**
     * Holds the largest latitude and longitude distances from the last load's center to any loaded
     * vehicle; it stays null until a load returns at least one vehicle, so every map move reloads
     * until then.
     */
    private LatLng mRefreshOffset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initComponent();

        initLocation();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The GPS prompt follows only a cancelled data prompt, or comes directly when no data
        // prompt is needed, so the two dialogs never show together.
        if (SettingManager.instance().showGPRSTip(MainActivity.this)) {
            ConfirmDialog dialog = new ConfirmDialog(MainActivity.this, "移动数据没有开启，是否进行设置？", new ConfirmDialog.ClickListenerInterface() {
                @Override
                public void doConfirm() {
                    SettingManager.instance().jumpToGPRSSetting(MainActivity.this);
                }

                @Override
                public void doCancel() {
                    checkGPS();
                }
            });
            dialog.show();
        } else {
            checkGPS();
        }
    }

    private void checkGPS() {
        if (SettingManager.instance().showGPSTip(MainActivity.this)) {
            ConfirmDialog dialog = new ConfirmDialog(MainActivity.this, "定位服务没有开启，是否进行设置？", new ConfirmDialog.ClickListenerInterface() {
                @Override
                public void doConfirm() {
                    SettingManager.instance().jumpToGPSSetting(MainActivity.this);
                }

                @Override
                public void doCancel() {

                }
            });
            dialog.show();
        }
    }

    private void initLocation() {
        // Enabling the my-location layer first lets setMyLocationData in the observer draw the
        // marker.
        mMapView.getMap().setMyLocationEnabled(true);

        // A cached fix lets the map center at once instead of waiting for the first callback.
        mMyLocation = LocationManager.instance().getLastLocation();

        if (mMyLocation != null) {
            jumpToMyLocation(mMyLocation);
        }

        LocationManager.instance().addObserver(mLocationObserver = new LocationObserver() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Only the first fix moves the camera; later fixes only update the marker, so new
                // fixes do not undo the user's panning.
                if (mMyLocation == null) {
                    jumpToMyLocation(location);
                }
                mMyLocation = location;

                MyLocationData locData = new MyLocationData.Builder()
                        .latitude(location.getLatitude())
                        .longitude(location.getLongitude())
                        .direction(location.getDirection())
                        .accuracy(location.getRadius())
                        .build();

                mMapView.getMap().setMyLocationData(locData);
            }
        });
    }

    private void initComponent() {
        mMapView = (MapView) findViewById(R.id.map_view);
        mMapView.showScaleControl(false);
        mMapView.showZoomControls(false);

        mMapView.getMap().setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // Before any load has produced vehicles, every finished move reloads.
                if (mLastRefreshLocation == null || mRefreshOffset == null) {
                    mLastRefreshLocation = mapStatus.target;
                    synchronizeData(mapStatus);
                    return;
                }

                // Compared per axis in degrees. With the last center at (30.000, 120.000) and
                // offsets lat 0.004, lon 0.006, a move to (30.003, 120.007) reloads because 0.007
                // > 0.006, while (30.003, 120.005) does not.
                double lonOff = Math.abs(mapStatus.target.longitude - mLastRefreshLocation.longitude);
                double latOff = Math.abs(mapStatus.target.latitude - mLastRefreshLocation.latitude);

                if (lonOff > mRefreshOffset.longitude || latOff > mRefreshOffset.latitude) {
                    // If a load is already running, synchronizeData skips this call, yet the
                    // stored center still moves to the new target.
                    mLastRefreshLocation = mapStatus.target;
                    synchronizeData(mapStatus);
                }
            }
        });

        findViewById(R.id.account_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, AccountActivity.class));
            }
        });

        findViewById(R.id.scan_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, ScanActivity.class));
            }
        });

        findViewById(R.id.my_location_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BDLocation location = mMyLocation;

                if (location == null) {
                    showToast("正在为您定位");
                    return;
                }

                jumpToMyLocation(location);
            }
        });

        findViewById(R.id.vehicle_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<VehicleInfo> vehicleInfos = mVehicleInfos;

                if (vehicleInfos == null || vehicleInfos.isEmpty()) {
                    showToast("当前区域内没有可用车辆");
                    return;
                }

                Intent intent = new Intent(MainActivity.this, VehicleActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.give_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Giving back needs a logged-in user, otherwise the user is sent to LoginActivity.
                // The tracked vehicle goes to GiveBackActivity through putChannelValue under
                // "vehicle_info", not in the intent.
                if (AccountManager.instance().isLoginStatus()) {
                    showDialog("正在获取租车信息");

                    TrackBikeRequire trackBikeRequire = new TrackBikeRequire() {
                        @Override
                        public void onTrackBike(VehicleInfo vehicleInfo, String msg) {
                            dismissDialog();

                            if (vehicleInfo != null) {
                                putChannelValue("vehicle_info", vehicleInfo);
                                Intent intent = new Intent(MainActivity.this, GiveBackActivity.class);
                                startActivity(intent);
                            } else {
                                if (TextUtils.isEmpty(msg)) {
                                    showToast("数据获取失败");
                                } else {
                                    showToast(msg);
                                }
                            }

                        }
                    };

                    trackBikeRequire.setUserID(AccountManager.instance().getUserID());

                    OrderRequest orderRequest = new OrderRequest();
                    orderRequest.trackBike(trackBikeRequire);
                } else {
                    showToast("请先登录账号");

                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    private void synchronizeData(final MapStatus mapStatus) {
        // A call made while a load is running returns at once, with no dialog and no request.
        if (mIsSynchronizing.compareAndSet(false, true)) {
            showDialog("数据获取中");

            final LatLng center = mapStatus.target;
            VehicleManager.instance().getNearbyVehicles(center, new VehicleObserver() {
                @Override
                public void onGetBike(final List<VehicleInfo> vehicleInfos, String msg) {
                    dismissDialog();

                    // Cleared before the null and empty checks, so a failed load still allows the
                    // next one.
                    mIsSynchronizing.set(false);

                    // Stored even when null or empty, so the vehicle button reports that no
                    // vehicles are available after a failed or empty load.
                    mVehicleInfos = vehicleInfos;

                    if (vehicleInfos == null) {
                        if (TextUtils.isEmpty(msg)) {
                            showToast("数据获取失败");
                        } else {
                            showToast(msg);
                        }
                        return;
                    }

                    // An empty result leaves the previous overlays and refresh offset untouched.
                    if (vehicleInfos.isEmpty()) {
                        return;
                    }

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Keeps the largest absolute differences from the center: a center at
                            // (30.0, 120.0) with vehicles at (30.002, 120.005) and (29.997,
                            // 120.001) gives lat 0.003 and lon 0.005.
                            double maxLon = 0;
                            double maxLat = 0;

                            double centerLon = center.longitude;
                            double centerLat = center.latitude;

                            // Cleared before adding the new set, so vehicles from the previous
                            // load that are no longer returned disappear.
                            MapManager.instance().getOverlayController().clearOverlayItem();

                            for (VehicleInfo vehicleInfo : vehicleInfos) {
                                LatLng loc = vehicleInfo.getPosition();

                                maxLon = Math.max(maxLon, Math.abs(loc.longitude - centerLon));
                                maxLat = Math.max(maxLat, Math.abs(loc.latitude - centerLat));

                                vehicleInfo.setClickable(true);
                                MapManager.instance().getOverlayController().addOverlayItem(vehicleInfo);
                            }

                            // LatLng takes latitude first, so the latitude field holds the
                            // latitude offset, matching how onMapStatusChangeFinish reads it.
                            mRefreshOffset = new LatLng(maxLat, maxLon);
                            mLastRefreshLocation = center;
                        }
                    }).start();
                }
            });
        }
    }

    @Override
    public MapView obtainMap() {
        return mMapView;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the observer added in initLocation so the LocationManager singleton stops
        // calling into this destroyed activity.
        LocationManager.instance().removeObserver(mLocationObserver);
    }

    private void jumpToMyLocation(BDLocation location) {
        MapStatus mapStatus = new MapStatus.Builder()
                .target(new LatLng(location.getLatitude(), location.getLongitude()))
                .zoom(18)
                .build();
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
        mMapView.getMap().animateMapStatus(mapStatusUpdate);

        // Loads vehicles for the new target directly, without waiting for the map's status-change
        // callback.
        synchronizeData(mapStatus);
    }

    @Override
    public void onBackPressed() {
        // The first press arms the exit and records the time. A second press within
        // BACK_TO_EXIT_SPAN closes all activities and ends the process, while a late second press
        // only disarms, so the next press arms again.
        if (mIsBackPressed) {
            long backTime = System.currentTimeMillis();

            if (backTime - mLastBackTime < BACK_TO_EXIT_SPAN) {
                exitActivities();
                System.exit(0);
            } else {
                mIsBackPressed = false;
            }
        } else {
            mIsBackPressed = true;
            mLastBackTime = System.currentTimeMillis();
            showToast("再按一次返回键，关闭程序");
        }

    }

}
