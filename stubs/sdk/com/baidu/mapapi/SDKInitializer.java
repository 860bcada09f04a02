// Stand-in for the Baidu map SDK (com.baidu.mapapi): records that the SDK was initialized; a
// MapView cannot be made before that, as with the real SDK.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context sContext;

    public static void initialize(Context cxt) {
        sContext = cxt;
    }

    public static boolean isInitialized() {
        return sContext != null;
    }
}
