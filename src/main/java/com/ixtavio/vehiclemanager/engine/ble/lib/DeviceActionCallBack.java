package com.ixtavio.vehiclemanager.engine.ble.lib;

/**
 * Connection events from HRBLEDeviceAction. STScanner starts a new scan on fail and on disconnect.
 */
public interface DeviceActionCallBack {
    public void fail(String macAddream);

    public void success();

    public void disconnect(String macAddream);

    public void actionResult(String macAddream, int cmdCode, int flg);
}
