/*
 * Registers the device with JPush. enablePush resumes a stopped service, then sets the user name
 * as the alias and a one-element tag set holding the school id. disablePush stops the service. The
 * singleton keeps no state of its own.
 */
package com.ixtavio.vehiclemanager.engine.push;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import java.util.HashSet;
import java.util.Set;

/**
 * Push registration: the user name is the alias and the school id the tag.
 */
public class PushManager {
    private static PushManager instanceObject;

    public static PushManager instance() {
        if (instanceObject == null) {
            synchronized (PushManager.class) {
                if (instanceObject == null) {
                    instanceObject = new PushManager();
                }
            }
        }

        return instanceObject;
    }

    private PushManager() {

    }

    public void enablePush(Context context, String userName, String schoolID) {
        // A service stopped by disablePush stays stopped until this resume, so alias and tags are
        // set only after it is running again.
        if (JPushInterface.isPushStopped(context)) {
            JPushInterface.resumePush(context);
        }

        // Only this one school id is sent as the tag set; a null id would go in as a null element.
        Set<String> tags = new HashSet<String>();
        tags.add(schoolID);
        JPushInterface.setAlias(context, userName, null);
        JPushInterface.setTags(context, tags, null);
    }

    public void disablePush(Context context) {
        JPushInterface.stopPush(context);
    }
}
