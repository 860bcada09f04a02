// Stand-in for the JPush SDK: how push notifications would be shown (Notification.DEFAULT_* bits).
package cn.jpush.android.api;

import android.app.Notification;
import android.content.Context;

public class BasicPushNotificationBuilder {
    public int notificationDefaults = Notification.DEFAULT_ALL;

    public BasicPushNotificationBuilder(Context cxt) {
    }
}
