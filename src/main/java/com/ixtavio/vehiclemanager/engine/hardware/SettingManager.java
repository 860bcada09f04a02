/*
 * Queries the system connectivity and location services to decide whether the mobile-data tip or
 * the GPS tip should appear. It also starts the system settings screens for them. The single
 * instance keeps no state, so its methods can be called in any order.
 */
package com.ixtavio.vehiclemanager.engine.hardware;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/**
 * Tells whether mobile data or GPS is off, so a tip should be shown, and opens their settings.
 */
public class SettingManager {
    /**
     * Created on the first call to instance() and reused for the rest of the process.
     */
    private static SettingManager instanceObject;

    public static SettingManager instance() {
        if (instanceObject == null) {
            synchronized (SettingManager.class) {
                if (instanceObject == null) {
                    instanceObject = new SettingManager();
                }
            }
        }

        return instanceObject;
    }

    private SettingManager() {

    }

    /**
     * True when the device reports no mobile network info or when mobile data is not connected, so
     * a phone on Wi-Fi alone still gets the tip.
     */
    public boolean showGPRSTip(Activity activity) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return info == null || !info.isConnected();
    }

    /**
     * True when the GPS provider is off, whatever the state of network-based location.
     */
    public boolean showGPSTip(Activity activity) {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        return !manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public void jumpToGPRSSetting(Activity activity) {
        // Starts the system data roaming settings screen on top of the caller's activity.
        activity.startActivity(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS));
    }

    public void jumpToGPSSetting(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
