/*
 * Receives connection outcomes and command results; STScanner implements it to map them onto scan
 * result codes.
 */
package com.ixtavio.vehiclemanager.engine.ble.lib;

public interface DeviceActionCallBack {
    public void fail(String macAddress);

    public void success();

    public void disconnect(String macAddress);

    public void actionResult(String macAddress, int cmdCode, int flg);
}
