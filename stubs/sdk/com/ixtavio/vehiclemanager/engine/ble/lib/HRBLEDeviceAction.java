// Stand-in for the lock vendor's BLE library: connects to the lock over Android's BluetoothGatt
// and reports success, fail or disconnect on the DeviceActionCallBack. unlock() writes pwd to the
// first writable characteristic of the discovered services. No vendor protocol is assumed.
package com.ixtavio.vehiclemanager.engine.ble.lib;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

public class HRBLEDeviceAction {
    public String pwd;
    private Context mContext;
    private DeviceActionCallBack mCallBack;
    private BluetoothGatt mGatt;
    private boolean mConnected;
    private boolean mClosed;

    public HRBLEDeviceAction(Context cxt, DeviceActionCallBack callBack) {
        mContext = cxt;
        mCallBack = callBack;
    }

    public void connect(BluetoothDevice device) {
        mGatt = device.connectGatt(mContext, false, mGattCallback);
    }

    public void unlock() {
        BluetoothGatt gatt = mGatt;
        if (gatt == null || !mConnected || pwd == null) {
            return;
        }
        for (BluetoothGattService service : gatt.getServices()) {
            for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                int props = c.getProperties();
                if ((props & (BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                    c.setValue(pwd.getBytes());
                    gatt.writeCharacteristic(c);
                    LogUtil.d("unlock written to " + c.getUuid());
                    return;
                }
            }
        }
        LogUtil.e("no writable characteristic for unlock");
    }

    public void closeBluetoothGatt() {
        BluetoothGatt gatt = mGatt;
        mGatt = null;
        mConnected = false;
        mClosed = true;
        if (gatt != null) {
            gatt.close();
        }
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // A closed connection reports nothing more, as with the real BluetoothGatt.
            if (mClosed) {
                return;
            }
            mGatt = gatt;
            String mac = gatt.getDevice().getAddress();
            LogUtil.d("connection state " + newState + " status " + status + " for " + mac);
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                mConnected = true;
                gatt.discoverServices();
                mCallBack.success();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                boolean wasConnected = mConnected;
                closeBluetoothGatt();
                if (wasConnected) {
                    mCallBack.disconnect(mac);
                } else {
                    mCallBack.fail(mac);
                }
            }
        }
    };
}
