// Stand-in for the lock vendor's BLE library: logging through android.util.Log; d() logs only
// when debug is set.
package com.ixtavio.vehiclemanager.engine.ble.lib;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "HRBLE";
    public static boolean debug = false;

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void d(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }
}
