/*
 * Sets up the app process at start: the Baidu map SDK first, then request handling, the account
 * manager and the location manager. AccountManager's initialize can start an automatic login
 * request at once, and it runs after BaseRequest has been initialized.
 */
package com.ixtavio.vehiclemanager;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;
import com.ixtavio.vehiclemanager.engine.account.AccountManager;
import com.ixtavio.vehiclemanager.engine.location.LocationManager;
import com.ixtavio.vehiclemanager.engine.server.BaseRequest;

public class IxtavioApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        SDKInitializer.initialize(getApplicationContext());

        BaseRequest.initialize(getApplicationContext());
        AccountManager.instance().initialize(getApplicationContext());
        LocationManager.instance().initialize(getApplicationContext());
    }
}
