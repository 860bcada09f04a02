/*
 * Scans for BLE devices whose name contains the given lock name and connects to the first match
 * that passes its filters, using HRBLEDeviceAction with the given password, then reports outcomes
 * as STScanResultListener codes. startScan first checks Bluetooth, waiting through a broadcast
 * receiver if the adapter has to be powered on, then starts an LE scan whose BleCallback does the
 * matching. On a failed or lost connection the callback stops the scan and starts it again, unless
 * cancelScan has set isScanCancelled. The scanner and its callback share isScanned,
 * isScanCancelled and hrbleDeviceAction, and unlock only acts once a device action exists.
 */
package com.ixtavio.vehiclemanager.engine.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import com.ixtavio.vehiclemanager.engine.ble.lib.DeviceActionCallBack;
import com.ixtavio.vehiclemanager.engine.ble.lib.HRBLEDeviceAction;
import com.ixtavio.vehiclemanager.engine.ble.lib.HRBLEUtil;
import com.ixtavio.vehiclemanager.engine.ble.lib.LogUtil;

import java.util.Timer;

public class STScanner {
    private BluetoothAdapter mBluetoothAdapter;
    private STScanResultListener mListener;
    private BleCallback mBleCallback;
    private Timer mStateTimer;
    private Context mContext;
    private HRBLEDeviceAction hrbleDeviceAction;// 实现设备操作功能类
    private String lockName;
    private String lockPassword;

    public STScanner(String name, String pwd) {
        this.lockName = name;
        this.lockPassword = pwd;
    }

    public void startScan(Context context, STScanResultListener l) {
        // On failure, checkBluetooth has already reported the reason to l, or waits for Bluetooth
        // to come on, and no scan state has been changed.
        if (!checkBluetooth(context, l)) {
            return;
        }

        mContext = context;
        mListener = l;
        isScanned = false;
        // The callback is kept in mBleCallback because stopLeScan must be given the same instance
        // that startLeScan received.
        mBluetoothAdapter.startLeScan(mBleCallback = new BleCallback(context, l));
    }

    /**
     * Returns true only when the device has the BLE feature, has an adapter and the adapter is
     * enabled. As a side effect it stores mBluetoothAdapter, which startScan and stopScan then
     * use.
     */
    private boolean checkBluetooth(Context context, STScanResultListener l) {
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            l.onScanFinish(STScanResultListener.RESULT_BLE_NOT_SUPPORT);
            return false;
        }

        final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        if (mBluetoothAdapter == null) {
            l.onScanFinish(STScanResultListener.RESULT_BLUETOOTH_NOT_SUPPORT);
            return false;
        }

        if (!mBluetoothAdapter.isEnabled()) {
            // enable() only requests power-on, so the scan starts once the adapter reports it on.
            mBluetoothAdapter.enable();
            if (!mBluetoothAdapter.isEnabled()) {
                startScanWhenOn(context, l);
                return false;
            }
        }

        // Any classic discovery still running is cancelled before the LE scan starts.
        if (mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }

        return true;
    }

    /**
     * The receiver is registered on the application context, so it does not depend on the lifetime
     * of the context that was passed in.
     */
    private void startScanWhenOn(final Context context, final STScanResultListener l) {
        final Context application = context.getApplicationContext();
        application.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Only STATE_ON acts; intermediate states such as turning on are ignored. A
                // missing extra defaults to ERROR, which never matches STATE_ON.
                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON) {
                    // The receiver unregisters itself before rescanning, so one power-on starts at
                    // most one scan, and startScan runs all the checks again.
                    application.unregisterReceiver(this);
                    // The cancel check and the restart run under the scanner's lock, so cancelScan
                    // cannot slip in between them.
                    synchronized (STScanner.this) {
                        if (!isScanCancelled) {
                            startScan(context, l);
                        }
                    }
                }
            }
        }, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    /**
     * Does nothing until a device has matched; after a fail or disconnect the action is nulled, so
     * unlock has no effect until the next match.
     */
    public void unlock() {
        if (hrbleDeviceAction != null) {
            hrbleDeviceAction.unlock();
        }
    }

    /**
     * Set once a device has matched so that later scan results are ignored. It is cleared by
     * startScan and by the fail and disconnect callbacks.
     */
    private boolean isScanned = false;
    private boolean isScanCancelled = false;

    public void cancelScan() {
        synchronized (this) {
            isScanCancelled = true;
            stopScan();
        }
    }

    /**
     * Closes the current device's GATT and stops the LE scan. If no scan was ever started,
     * mBluetoothAdapter is null and the resulting exception is caught and logged.
     */
    private void stopScan() {
        cancelTimer();

        if (hrbleDeviceAction != null) {
            hrbleDeviceAction.closeBluetoothGatt();
        }

        try {
            mBluetoothAdapter.stopLeScan(mBleCallback);
        } catch (Exception e) {
            LogUtil.e("停止扫描异常～");
        }

        try {
            // Blocks the calling thread for 500 ms; in the fail and disconnect paths this pause
            // falls between stopping and restarting the scan.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void startTimer() {
    }

    private void cancelTimer() {
    }

    public void setDebug(boolean debug) {
        LogUtil.debug = debug;
    }

    private class BleCallback implements BluetoothAdapter.LeScanCallback {
        private Context context;
        private STScanResultListener listener;

        public BleCallback(Context c, STScanResultListener l) {
            context = c;
            listener = l;
        }

        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // A result is dropped if the signal is weaker than -85 dBm (for example -90 is dropped
            // and -80 passes), if the name is null (checked before contains to avoid a
            // NullPointerException), if the name does not contain lockName as a substring, if a
            // device has already matched, or if the advertisement data fails to decode.
            if (rssi < -85 || device.getName() == null || !device.getName().contains(lockName) || isScanned ||
                    !HRBLEUtil.decodeDeviceAdvData(scanRecord)) {
                return;
            }

            isScanned = true;
            hrbleDeviceAction = new HRBLEDeviceAction(context, new DeviceActionCallBack() {
                @Override
                public void success() {
                    listener.onScanFinish(STScanResultListener.RESULT_SUCCESS);
                    cancelTimer();
                }

                @Override
                public void fail(String macAddress) {
                    // Clearing isScanned and the action before restarting lets the next scan match
                    // a device and create a new action.
                    isScanned = false;
                    listener.onScanFinish(STScanResultListener.RESULT_FAILURE);
                    hrbleDeviceAction = null;

                    synchronized (STScanner.this) {
                        if (!isScanCancelled) {
                            stopScan();
                            startScan(context, listener);
                        }
                    }
                }

                @Override
                public void disconnect(String macAddress) {
                    isScanned = false;
                    listener.onScanFinish(STScanResultListener.RESULT_DISCONNECT);
                    hrbleDeviceAction = null;

                    synchronized (STScanner.this) {
                        if (!isScanCancelled) {
                            stopScan();
                            startScan(context, listener);
                        }
                    }
                }

                @Override
                public void actionResult(String macAddress, int cmdCode, int flg) {
                    // Only the pair cmdCode 1, flg 0 is reported, as RESULT_DISCONNECT; every
                    // other command result is ignored, and nothing is rescanned here.
                    if (cmdCode == 1 && flg == 0) {
                        listener.onScanFinish(STScanResultListener.RESULT_DISCONNECT);
                        cancelTimer();
                        startTimer();
                    }
                }
            });

            // The password is placed on the action before connect is called.
            hrbleDeviceAction.pwd = lockPassword;
            hrbleDeviceAction.connect(device);
        }
    }
}
