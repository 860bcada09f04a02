/*
 * Shows the vehicle being returned, read from the channel value "vehicle_info", with its details
 * and a non-interactive map centred on it. Returning first checks the Bluetooth lock state and the
 * last location, then asks the server whether that position is outside the school, shows a confirm
 * dialog worded by the answer, and on confirm sends the return request and opens the success
 * screen with the lock password. For Bluetooth-lock vehicles an STScanner scan drives the lock
 * view's enabled flag, and that flag gates the return. For non-bicycles, the power buttons send a
 * request and then poll the vehicle state on a Timer until it matches or the timeout passes.
 * onDestroy stops both the scan and any running poll.
 */
package com.ixtavio.vehiclemanager.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.ixtavio.vehiclemanager.R;
import com.ixtavio.vehiclemanager.engine.account.AccountManager;
import com.ixtavio.vehiclemanager.engine.ble.STScanResultListener;
import com.ixtavio.vehiclemanager.engine.ble.STScanner;
import com.ixtavio.vehiclemanager.engine.location.LocationManager;
import com.ixtavio.vehiclemanager.engine.server.order.OrderRequest;
import com.ixtavio.vehiclemanager.engine.server.order.OutsideSchoolRequire;
import com.ixtavio.vehiclemanager.engine.server.order.ReturnBikeRequire;
import com.ixtavio.vehiclemanager.engine.server.order.TrackBikeRequire;
import com.ixtavio.vehiclemanager.engine.server.other.GetConfigRequire;
import com.ixtavio.vehiclemanager.engine.server.other.OtherRequest;
import com.ixtavio.vehiclemanager.engine.server.vehicle.PowerOnRequire;
import com.ixtavio.vehiclemanager.engine.server.vehicle.VehicleRequest;
import com.ixtavio.vehiclemanager.engine.vehicle.beans.VehicleInfo;
import com.ixtavio.vehiclemanager.view.activity.tag.IMapActivity;
import com.ixtavio.vehiclemanager.view.actor.CommonTitle;
import com.ixtavio.vehiclemanager.view.actor.ConfirmDialog;
import com.ixtavio.vehiclemanager.view.actor.StarBar;
import com.ixtavio.vehiclemanager.view.map.MapManager;

import java.util.Timer;
import java.util.TimerTask;

public class GiveBackActivity extends BaseActivity implements IMapActivity {

    /**
     * Total polling window in milliseconds (10,000 ms) measured from the start of refreshPowerOn;
     * a tick that finds it exceeded reports failure and stops.
     */
    private static final int REFRESH_TIMEOUT = 10 * 1000;

    /**
     * Timer period of 2,000 ms, so roughly five track requests can start inside the 10 s window,
     * fewer if a response is still outstanding at a tick.
     */
    private static final int REFRESH_MIN_SPAN = 2 * 1000;

    /**
     * Null unless the vehicle has a Bluetooth lock. Its enabled flag records the last scan result
     * and blocks the return while false.
     */
    private View bleLock;

    private View powerOff;

    private View powerOn;

    private STScanner scanner;

    private MapView mMapView;

    /**
     * Set in onCreate and replaced by each successful poll result, so the power buttons' isPowerOn
     * checks see the latest state.
     */
    private VehicleInfo vehicleInfo;

    /**
     * Volatile because it is set on the Timer thread and cleared in the request callback. While it
     * is true, ticks skip both sending a request and the timeout check.
     */
    private volatile boolean mIsRefreshing;

    /**
     * Most recent poll timer, kept so onDestroy can cancel it.
     */
    private Timer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_give_back);
        initComponent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The overlay and map animation run only on the first resume, so returning to this screen
        // does not add the vehicle overlay again.
        if(isFirstOnResume()){
            initOverlay();
        }
    }

    private void initOverlay() {
        // Reads the same channel value as initComponent rather than the field.
        VehicleInfo vehicleInfo = getChannelValue("vehicle_info", VehicleInfo.class);
        MapManager.instance().getOverlayController().addOverlayItem(vehicleInfo);
        MapStatus mMapStatus = new MapStatus.Builder()
                .target(vehicleInfo.getPosition())
                .zoom(18)
                .build();
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        mMapView.getMap().animateMapStatus(mMapStatusUpdate);
    }

    private void initComponent() {
        mMapView = (MapView) findViewById(R.id.map_view);
        mMapView.showScaleControl(false);
        mMapView.showZoomControls(false);
        // The map is display-only; scale and zoom controls are hidden and touch input is disabled.
        mMapView.setEnabled(false);
        CommonTitle title = (CommonTitle) findViewById(R.id.title);
        title.setTitleOnClickListener(new CommonTitle.TitleOnClickListener() {

            @Override
            public void onLeftClicked() {
                finish();
            }

            @Override
            public void onRightClicked() {

            }

        });
        // Precondition: the previous screen must have put a VehicleInfo under "vehicle_info",
        // since every line below dereferences it.
        vehicleInfo = getChannelValue("vehicle_info", VehicleInfo.class);
        ((TextView) findViewById(R.id.vehicle_code_text)).setText(vehicleInfo.getDeviceNo());
        ((TextView) findViewById(R.id.vehicle_type_text)).setText(vehicleInfo.getTypeName());
        // Bicycles have no battery, so the battery and range block is hidden.
        if(vehicleInfo.isBicycle()){
            findViewById(R.id.battery_layout).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.vehicle_battery_text)).setText(vehicleInfo.getCurrentBattery() + "%");
            ((TextView) findViewById(R.id.vehicle_drivable_distance_text)).setText(vehicleInfo.getRunDistance() + "米");
        }
        ((TextView) findViewById(R.id.vehicle_distance_text)).setText((int)vehicleInfo.getDistance() + "米");
        ((TextView) findViewById(R.id.vehicle_price_text)).setText(String.format("%.2f-%.2f元/分钟", vehicleInfo.getTenPrice(), vehicleInfo.getBeforePrice()));
        ((TextView) findViewById(R.id.vehicle_lock_text)).setText(vehicleInfo.getLockPassword());
        ((TextView)findViewById(R.id.manager_phone_text)).setText(vehicleInfo.getManagerPhone());
        ((StarBar) findViewById(R.id.star_bar)).setStars(vehicleInfo.getCondition());
        findViewById(R.id.feedback_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Puts the vehicle back under the same key so the feedback screen can read it.
                putChannelValue("vehicle_info", vehicleInfo);
                startActivity(new Intent(GiveBackActivity.this, VehicleFeedbackActivity.class));
            }

        });
        findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The check applies only to Bluetooth-lock vehicles; for others bleLock is null
                // and the flow goes straight to the location check.
                if (bleLock != null && !bleLock.isEnabled()) {
                    showToast("请将蓝牙锁上锁");
                } else {
                    final BDLocation lastLocation = LocationManager.instance().getLastLocation();
                    // There is no location until a fix has arrived, so the user is asked to wait
                    // instead of sending a request.
                    if (lastLocation == null) {
                        showToast("请等待定位");
                    } else {
                        showDialog("正在发送请求");
                        OutsideSchoolRequire outsideSchoolRequire = new OutsideSchoolRequire() {

                            @Override
                            public void onOutsideSchool(Boolean isOutsideSchool, String errorMessage) {
                                dismissDialog();
                                // A null Boolean means the check failed. True or false only
                                // changes the dialog text, and confirming sends the return in
                                // either case.
                                if (isOutsideSchool != null) {
                                    String confirmText = isOutsideSchool ? "当前坐标在校外，如确定车辆已在校内，重新点击还车按钮" : "确定还车吗？";
                                    ConfirmDialog confirmDialog = new ConfirmDialog(GiveBackActivity.this, confirmText, new ConfirmDialog.ClickListenerInterface() {

                                        @Override
                                        public void doConfirm() {
                                            // The conversion is repeated inside the dialog because
                                            // the earlier temp is a local of the click handler,
                                            // declared after this callback.
                                            LatLng temp = new CoordinateConverter()
                                                    .from(CoordinateConverter.CoordType.GPS)
                                                    .coord(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude())).convert();
                                            // Sends 2 × original − converted, i.e. the location
                                            // moved back by the GPS conversion offset. For
                                            // example, a latitude of 30.000 that converts to
                                            // 30.003 is sent as 29.997.
                                            returnBike(vehicleInfo, new LatLng(lastLocation.getLatitude() * 2 - temp.latitude, lastLocation.getLongitude() * 2 - temp.longitude));
                                        }

                                        @Override
                                        public void doCancel() {

                                        }

                                    });
                                    confirmDialog.show();
                                } else {
                                    if (TextUtils.isEmpty(errorMessage)) {
                                        showToast("数据获取失败");
                                    } else {
                                        showToast(errorMessage);
                                    }
                                }
                            }

                        };
                        // 按 GPS 转换的偏移量反向近似换算出原始坐标
                        LatLng temp = new CoordinateConverter()
                                .from(CoordinateConverter.CoordType.GPS)
                                .coord(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude())).convert();
                        // The school check uses the same offset-adjusted coordinates that
                        // returnBike later sends.
                        outsideSchoolRequire.setBikeID(vehicleInfo.getId());
                        outsideSchoolRequire.setPhoneLatitude(lastLocation.getLatitude() * 2 - temp.latitude);
                        outsideSchoolRequire.setPhoneLongitude(lastLocation.getLongitude() * 2 - temp.longitude);
                        OrderRequest orderRequest = new OrderRequest();
                        orderRequest.outsideSchool(outsideSchoolRequire);
                    }
                }
            }

        });
        if (vehicleInfo.isBluetoothLock()) {
            bleLock = findViewById(R.id.ble_lock_text);
            bleLock.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The scanner is created just below, still inside onCreate, so it exists
                    // before any click can reach this line.
                    scanner.unlock();
                }

            });
            scanner = new STScanner(vehicleInfo.getDeviceNo(), vehicleInfo.getBluetoothPassword());
            // Scan results may arrive off the main thread, so every view or toast change below
            // goes through runOnUiThread.
            scanner.startScan(this, new STScanResultListener() {

                @Override
                public void onScanFinish(int result) {
                    // 扫描结果码由 STScanner 定义
                    switch (result) {
                        // A successful scan enables the lock view, which lets the confirm button
                        // proceed past the lock check.
                        case STScanResultListener.RESULT_SUCCESS:
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    bleLock.setEnabled(true);
                                }

                            });
                            break;
                        case STScanResultListener.RESULT_FAILURE:
                        // Failure and disconnect both disable the lock view, so the return is
                        // blocked until a later success.
                        case STScanResultListener.RESULT_DISCONNECT:
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    bleLock.setEnabled(false);
                                }

                            });
                            break;
                        case STScanResultListener.RESULT_BLE_NOT_SUPPORT:
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    showToast("该设备不支持BLE");
                                }

                            });
                            break;
                        case STScanResultListener.RESULT_BLUETOOTH_NOT_SUPPORT:
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    showToast("该设备不支持蓝牙");
                                }

                            });
                            break;
                        // Other result codes leave the lock view as it is.
                        default:
                            break;
                    }
                }

            });
            findViewById(R.id.ble_lock_help_image).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showDialog("数据获取中");
                    // Fetches the server config value under the key "bluetooth" and opens the help
                    // screen with it as the "content" extra.
                    GetConfigRequire bluetoothConfig = new GetConfigRequire() {

                        @Override
                        public void onGetConfig(String value, String errorMessage) {
                            dismissDialog();
                            // A null value is treated as failure, with the server message or a
                            // fixed fallback shown.
                            if (value != null) {
                                Intent intent = new Intent(GiveBackActivity.this, BluetoothHelpActivity.class);
                                intent.putExtra("content", value);
                                startActivity(intent);
                            } else {
                                if (TextUtils.isEmpty(errorMessage)) {
                                    showToast("数据获取失败");
                                } else {
                                    showToast(errorMessage);
                                }
                            }
                        }

                    };
                    bluetoothConfig.setKey("bluetooth");
                    OtherRequest otherRequest = new OtherRequest();
                    otherRequest.getConfigure(bluetoothConfig);
                }

            });
        } else {
            findViewById(R.id.ble_lock_layout).setVisibility(View.GONE);
        }
        powerOff = findViewById(R.id.switch_button);
        powerOn = findViewById(R.id.active_button);
        // Bicycles have no power control, so both buttons are hidden and get no listeners.
        if(vehicleInfo.isBicycle()){
            powerOff.setVisibility(View.GONE);
            powerOn.setVisibility(View.GONE);
        } else {
            powerOff.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The guard uses the cached vehicleInfo, which polling updates, so a repeated
                    // tap after a confirmed change is refused locally.
                    if (!vehicleInfo.isPowerOn()) {
                        showToast("车辆已断电");
                    } else {
                        showDialog("数据提交中");
                        PowerOnRequire powerOnRequire = new PowerOnRequire() {

                            @Override
                            public void onPowerOn(boolean isSuccess, String errorMessage) {
                                // On success the progress dialog stays open; refreshPowerOn
                                // dismisses it once the state is confirmed or the window ends.
                                if (isSuccess) {
                                    refreshPowerOn(false);
                                } else {
                                    dismissDialog();
                                    if (TextUtils.isEmpty(errorMessage)) {
                                        showToast("断电失败");
                                    } else {
                                        showToast(errorMessage);
                                    }
                                }
                            }

                        };
                        powerOnRequire.setBikeID(vehicleInfo.getId());
                        // The same PowerOnRequire type serves both buttons; setPowerOn(false)
                        // requests power off.
                        powerOnRequire.setPowerOn(false);
                        VehicleRequest vehicleRequest = new VehicleRequest();
                        vehicleRequest.powerOn(powerOnRequire);
                    }
                }

            });
            powerOn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (vehicleInfo.isPowerOn()) {
                        showToast("车辆已通电");
                    } else {
                        showDialog("数据提交中");
                        PowerOnRequire powerOnRequire = new PowerOnRequire() {

                            @Override
                            public void onPowerOn(boolean isSuccess, String errorMessage) {
                                if (isSuccess) {
                                    refreshPowerOn(true);
                                } else {
                                    dismissDialog();
                                    if (TextUtils.isEmpty(errorMessage)) {
                                        showToast("通电失败");
                                    } else {
                                        showToast(errorMessage);
                                    }
                                }
                            }

                        };
                        powerOnRequire.setBikeID(vehicleInfo.getId());
                        powerOnRequire.setPowerOn(true);
                        VehicleRequest vehicleRequest = new VehicleRequest();
                        vehicleRequest.powerOn(powerOnRequire);
                    }
                }

            });
        }
    }

    /**
     * Polls trackBike for the current user's vehicle on a new Timer every REFRESH_MIN_SPAN until
     * the reported power state equals requirePower, or until REFRESH_TIMEOUT has passed since this
     * call. It then dismisses the dialog, shows a result toast, and cancels the timer.
     */
    private void refreshPowerOn(final boolean requirePower) {
        final long refreshTime = System.currentTimeMillis();
        // The local copy lets each task cancel its own timer, while the field lets onDestroy
        // cancel the latest one.
        final Timer timer = mTimer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                if(!mIsRefreshing){
                    if(System.currentTimeMillis() - refreshTime < REFRESH_TIMEOUT){
                        mIsRefreshing = true;
                        TrackBikeRequire trackBikeRequire = new TrackBikeRequire() {

                            @Override
                            public void onTrackBike(VehicleInfo vehicleInfo, String errorMessage) {
                                // A null result, or one whose power state does not match yet,
                                // leaves the timer running for the next tick.
                                if(vehicleInfo != null){
                                    // Stores the fresh state so later power-button checks and
                                    // returns use it.
                                    GiveBackActivity.this.vehicleInfo = vehicleInfo;
                                    if (vehicleInfo.isPowerOn() == requirePower) {
                                        if (requirePower) {
                                            showToast("通电成功");
                                        } else {
                                            showToast("断电成功");
                                        }
                                        dismissDialog();
                                        timer.cancel();
                                    }
                                }
                                // Cleared on every response so the next tick can send another
                                // request.
                                mIsRefreshing = false;
                            }

                        };
                        trackBikeRequire.setUserID(AccountManager.instance().getUserID());
                        OrderRequest orderRequest = new OrderRequest();
                        orderRequest.trackBike(trackBikeRequire);
                    } else {
                        // The timeout path runs on the Timer thread; the toast is posted to the UI
                        // thread.
                        dismissDialog();
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                showToastExternal("操作失败");
                            }

                        });
                        timer.cancel();
                    }
                }
            }

        }, 0, REFRESH_MIN_SPAN);
    }

    /**
     * Sends the return request with the vehicle id, the current user id and the given coordinates.
     */
    private void returnBike(VehicleInfo vehicleInfo, LatLng latLng){
        showDialog("正在发送请求");
        ReturnBikeRequire returnBikeRequire = new ReturnBikeRequire() {

            @Override
            public void onReturnBike(String lockPassword, String errorMessage) {
                dismissDialog();
                // A non-empty lock password is the only success signal; anything else shows an
                // error.
                if (!TextUtils.isEmpty(lockPassword)) {
                    Intent intent = new Intent(GiveBackActivity.this, GiveBackSuccessActivity.class);
                    intent.putExtra("lock_password", lockPassword);
                    startActivity(intent);
                    // Finishing removes this screen, so Back from the success screen does not come
                    // back here.
                    finish();
                } else {
                    if (TextUtils.isEmpty(errorMessage)) {
                        showToast("还车失败");
                    } else {
                        showToast(errorMessage);
                    }
                }
            }

        };
        returnBikeRequire.setBikeID(vehicleInfo.getId());
        returnBikeRequire.setUserID(AccountManager.instance().getUserID());
        returnBikeRequire.setPhoneLatitude(latLng.latitude);
        returnBikeRequire.setPhoneLongitude(latLng.longitude);
        OrderRequest orderRequest = new OrderRequest();
        orderRequest.returnBike(returnBikeRequire);
    }

    @Override
    public MapView obtainMap() {
        // Gives callers that work through IMapActivity access to this screen's map view.
        return mMapView;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The scanner exists only for Bluetooth-lock vehicles.
        if (scanner != null) {
            scanner.cancelScan();
        }
        // A power-state poll still running stops with the screen.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

}
