// Stand-in for the JPush SDK. It delivers no messages; it keeps the registration id, alias, tags
// and stopped state in the app's SharedPreferences file "jpush", and the default notification
// builder in memory.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

public class JPushInterface {
    private static BasicPushNotificationBuilder sDefaultBuilder;

    private static SharedPreferences prefs(Context cxt) {
        return cxt.getApplicationContext().getSharedPreferences("jpush", Context.MODE_PRIVATE);
    }

    public static void init(Context cxt) {
        getRegistrationID(cxt);
    }

    public static String getRegistrationID(Context cxt) {
        SharedPreferences sp = prefs(cxt);
        String id = sp.getString("registration_id", null);
        if (id == null) {
            id = String.format("%016x", new Random().nextLong());
            sp.edit().putString("registration_id", id).commit();
        }
        return id;
    }

    public static void setDefaultPushNotificationBuilder(BasicPushNotificationBuilder builder) {
        sDefaultBuilder = builder;
    }

    public static BasicPushNotificationBuilder getDefaultPushNotificationBuilder() {
        return sDefaultBuilder;
    }

    public static void setAlias(Context cxt, String alias, TagAliasCallback callback) {
        setAliasAndTags(cxt, alias, null, callback);
    }

    public static void setTags(Context cxt, Set<String> tags, TagAliasCallback callback) {
        setAliasAndTags(cxt, null, tags, callback);
    }

    /**
     * A null alias or null tags leaves that value unchanged; "" or an empty set clears it.
     */
    public static void setAliasAndTags(Context cxt, String alias, Set<String> tags, TagAliasCallback callback) {
        SharedPreferences.Editor editor = prefs(cxt).edit();
        if (alias != null) {
            editor.putString("alias", alias);
        }
        if (tags != null) {
            editor.putStringSet("tags", new HashSet<>(tags));
        }
        editor.commit();
        if (callback != null) {
            callback.gotResult(0, alias, tags);
        }
    }

    public static void stopPush(Context cxt) {
        prefs(cxt).edit().putBoolean("stopped", true).commit();
    }

    public static void resumePush(Context cxt) {
        prefs(cxt).edit().putBoolean("stopped", false).commit();
    }

    public static boolean isPushStopped(Context cxt) {
        return prefs(cxt).getBoolean("stopped", false);
    }
}
