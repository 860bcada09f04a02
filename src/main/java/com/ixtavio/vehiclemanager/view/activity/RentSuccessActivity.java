/*
 * Shows the result of a successful rental: the unlock password, the device number, and a tip with
 * the distance the vehicle can still travel. For Bluetooth-locked vehicles it also offers a BLE
 * unlock control. initComponent reads the extras written by RentConfirmActivity. When
 * "is_ble_lock" is true, it creates an STScanner whose scan result enables or disables the unlock
 * text, and onDestroy cancels that scanner. Other rows fetch help text through
 * OtherRequest.getConfigure or the user's current vehicle through OrderRequest.trackBike, then
 * open the matching screen with the result, or show a toast if the request fails.
 */
package com.ixtavio.vehiclemanager.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.ixtavio.vehiclemanager.R;
import com.ixtavio.vehiclemanager.engine.account.AccountManager;
import com.ixtavio.vehiclemanager.engine.ble.STScanResultListener;
import com.ixtavio.vehiclemanager.engine.ble.STScanner;
import com.ixtavio.vehiclemanager.engine.server.order.OrderRequest;
import com.ixtavio.vehiclemanager.engine.server.order.TrackBikeRequire;
import com.ixtavio.vehiclemanager.engine.server.other.GetConfigRequire;
import com.ixtavio.vehiclemanager.engine.server.other.OtherRequest;
import com.ixtavio.vehiclemanager.engine.vehicle.beans.VehicleInfo;
import com.ixtavio.vehiclemanager.view.actor.CommonTitle;

public class RentSuccessActivity extends BaseActivity {

    /**
     * Created only in the Bluetooth-lock branch of initComponent and otherwise left null, which is
     * why onDestroy checks it.
     */
    private STScanner scanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rent_success);
        initComponent();
    }

    private void initComponent() {
        CommonTitle title = (CommonTitle) findViewById(R.id.title);
        title.setTitleOnClickListener(new CommonTitle.TitleOnClickListener() {
            @Override
            public void onLeftClicked() {
                // Back leaves through exitToActivity to MainActivity rather than finish, so it
                // does not simply return to the confirm screen.
                exitToActivity(MainActivity.class);
            }

            @Override
            public void onRightClicked() {
                startActivity(new Intent(RentSuccessActivity.this, ScanActivity.class));
            }
        });
        // deviceNo must be present. A null value would make indexOf below throw.
        final String deviceNo = getIntent().getStringExtra("device_no");
        int runDistance = getIntent().getIntExtra("run_distance", 0);
        String content = String.format("车辆%s当前电量可骑行%d米，请确认上电，否则重新扫描", deviceNo, runDistance);
        // The device number is highlighted from its first occurrence. The text starts with "车辆",
        // so for "A123" start is 2 and end is 6, and the span colours exactly those four
        // characters.
        int start = content.indexOf(deviceNo);
        int end = start + deviceNo.length();
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#F48314")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView)findViewById(R.id.give_back_success_tip_text)).setText(builder);

        ((TextView)findViewById(R.id.vehicle_lock_text)).setText(getIntent().getStringExtra("lock_password"));
        ((TextView)findViewById(R.id.vehicle_code_text)).setText(getIntent().getStringExtra("device_no"));
        // Bluetooth setup happens only when the extra is true. The default false hides the BLE
        // row.
        if (getIntent().getBooleanExtra("is_ble_lock", false)) {
            final View bleLock = findViewById(R.id.ble_lock_text);
            // The listener can reference scanner before it is assigned because clicks are
            // dispatched on the UI thread after initComponent returns, by which time the next line
            // has set it.
            bleLock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scanner.unlock();
                }
            });
            // The scanner gets the device number and the BLE password passed in by
            // RentConfirmActivity.
            scanner = new STScanner(deviceNo, getIntent().getStringExtra("ble_lock_password"));
            // Every branch posts its UI change through runOnUiThread, so the result is applied on
            // the main thread even if onScanFinish is called from another one.
            scanner.startScan(this, new STScanResultListener() {
                @Override
                public void onScanFinish(int result) {
                    // Success enables the unlock text, and failure or disconnect disables it. Missing
                    // BLE or Bluetooth only shows a toast, and any other value changes nothing.
                    switch (result) {
                        case STScanResultListener.RESULT_SUCCESS: {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    bleLock.setEnabled(true);
                                }
                            });
                            break;
                        }
                        case STScanResultListener.RESULT_FAILURE:
                        case STScanResultListener.RESULT_DISCONNECT: {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    bleLock.setEnabled(false);
                                }
                            });
                            break;
                        }
                        case STScanResultListener.RESULT_BLE_NOT_SUPPORT: {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showToast("该设备不支持BLE");
                                }
                            });
                            break;
                        }
                        case STScanResultListener.RESULT_BLUETOOTH_NOT_SUPPORT: {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showToast("该设备不支持蓝牙");
                                }
                            });
                            break;
                        }
                    }
                }
            });

            // The help icon fetches the config entry "bluetooth" and shows it in
            // BluetoothHelpActivity.
            findViewById(R.id.ble_lock_help_image).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog("数据获取中");
                    GetConfigRequire require = new GetConfigRequire() {
                        @Override
                        public void onGetConfig(String value, String message) {
                            dismissDialog();
                            // A null value means the request failed. An empty or null message
                            // falls back to the generic failure text.
                            if (value != null) {
                                Intent intent = new Intent(RentSuccessActivity.this, BluetoothHelpActivity.class);
                                intent.putExtra("content", value);
                                startActivity(intent);
                            } else {
                                if (TextUtils.isEmpty(message)) {
                                    showToast("数据获取失败");
                                } else {
                                    showToast(message);
                                }
                            }
                        }
                    };
                    require.setKey("bluetooth");
                    new OtherRequest().getConfigure(require);
                }
            });
        } else {
            // Non-Bluetooth vehicles hide the whole BLE row, and the scanner stays null.
            findViewById(R.id.ble_lock_layout).setVisibility(View.GONE);
        }
        // Fetches the vehicle currently tied to this user and opens the tracking screen for it.
        findViewById(R.id.vehicle_person_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog("正在获取租车信息");
                TrackBikeRequire require = new TrackBikeRequire() {
                    @Override
                    public void onTrackBike(VehicleInfo info, String message) {
                        dismissDialog();
                        if (info != null) {
                            // The vehicle is stored in the channel before the activity starts, so
                            // VehicleTrackActivity can read it under "vehicle_info".
                            putChannelValue("vehicle_info", info);
                            startActivity(new Intent(RentSuccessActivity.this, VehicleTrackActivity.class));
                        } else {
                            if (TextUtils.isEmpty(message)) {
                                showToast("数据获取失败");
                            } else {
                                showToast(message);
                            }
                        }
                    }
                };
                require.setUserID(AccountManager.instance().getUserID());
                new OrderRequest().trackBike(require);
            }
        });
        // Same flow as the Bluetooth help icon, but with the "helper" key and VehicleHelpActivity.
        findViewById(R.id.vehicle_help_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog("数据获取中");
                GetConfigRequire require = new GetConfigRequire() {
                    @Override
                    public void onGetConfig(String value, String message) {
                        dismissDialog();
                        if (value != null) {
                            Intent intent = new Intent(RentSuccessActivity.this, VehicleHelpActivity.class);
                            intent.putExtra("content", value);
                            startActivity(intent);
                        } else {
                            if (TextUtils.isEmpty(message)) {
                                showToast("数据获取失败");
                            } else {
                                showToast(message);
                            }
                        }
                    }
                };
                require.setKey("helper");
                new OtherRequest().getConfigure(require);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The scan is cancelled only when the Bluetooth branch created a scanner, so ordinary
        // locks skip it.
        if (scanner != null) {
            scanner.cancelScan();
        }
    }

}
