// Stand-in for the lock vendor's BLE library: a plain parse of the advertising data (AD
// structures: length, type, data). No vendor format is assumed.
package com.ixtavio.vehiclemanager.engine.ble.lib;

public class HRBLEUtil {
    private static final int TYPE_SHORT_NAME = 0x08;
    private static final int TYPE_COMPLETE_NAME = 0x09;

    /**
     * True when the record is well-formed AD data that carries a local name.
     */
    public static boolean decodeDeviceAdvData(byte[] scanRecord) {
        if (scanRecord == null) {
            return false;
        }
        boolean hasName = false;
        int i = 0;
        while (i < scanRecord.length) {
            int len = scanRecord[i] & 0xff;
            if (len == 0) {
                break;
            }
            if (i + len >= scanRecord.length) {
                return false;
            }
            int type = scanRecord[i + 1] & 0xff;
            if ((type == TYPE_SHORT_NAME || type == TYPE_COMPLETE_NAME) && len > 1) {
                hasName = true;
            }
            i += len + 1;
        }
        return hasName;
    }
}
