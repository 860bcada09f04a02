/*
 * Result codes passed to onScanFinish, one per outcome of a lock scan: success, failure, missing
 * BLE or Bluetooth support, and disconnection.
 */
package com.ixtavio.vehiclemanager.engine.ble;

public interface STScanResultListener {
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAILURE = 1;
    public static final int RESULT_BLE_NOT_SUPPORT = 2;
    public static final int RESULT_BLUETOOTH_NOT_SUPPORT = 3;
    public static final int RESULT_DISCONNECT = 4;

    public void onScanFinish(int result);
}
