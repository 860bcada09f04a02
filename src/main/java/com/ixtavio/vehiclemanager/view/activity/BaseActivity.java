/*
 * Keeps app-wide state shared by every screen that extends this class: a static list of live
 * screens (added in onCreate, removed in onDestroy), the most recently resumed screen, and
 * per-class "channels" of named values for passing data to the next screen. A sender puts values
 * under its own class; a newly created screen remembers which class was resumed when it was
 * created and reads from that channel. A screen's own channel is dropped each time it resumes.
 * Progress dialogs and toasts from static callers go to the last resumed screen. Screens that
 * implement IMapActivity have their map forwarded through resume, pause and destroy.
 */
package com.ixtavio.vehiclemanager.view.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.ixtavio.vehiclemanager.utils.Replacement;
import com.ixtavio.vehiclemanager.view.activity.tag.IMapActivity;
import com.ixtavio.vehiclemanager.view.map.MapManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

public class BaseActivity extends Activity {

    /**
     * Set in onResume and not reset on pause or destroy, so it can name a screen that is
     * finishing; onReplace checks isFinishing for that reason.
     */
    private static BaseActivity mCurrentActivity;

    /**
     * Kept in creation order, oldest first; the exit methods walk it from the newest end.
     */
    private static List<BaseActivity> mActivityStack = new LinkedList<>();

    /**
     * Class of the screen that was resumed when this one was created, or this screen's own class
     * if none was; it is the channel key that getChannelValue reads.
     */
    private Class<? extends BaseActivity> mLastActivityClass;

    /**
     * Null until the first onResume, true during it, false on every later one.
     */
    private Boolean mIsFirstOnResume;

    /**
     * One value map per sender class, so all instances of the same class share and overwrite one
     * channel.
     */
    private static HashMap<Class<? extends BaseActivity>, HashMap<String, Object>> mChannels = new HashMap<>();

    private static Replacement<String, ProgressDialog> mDialogReplacement = new Replacement<String, ProgressDialog>() {

        @Override
        public ProgressDialog onReplace(String param) {
            // A screen that is finishing, or none resumed yet, gets no dialog.
            if (mCurrentActivity == null || mCurrentActivity.isFinishing()) return null;
            ProgressDialog progressDialog = new ProgressDialog(mCurrentActivity);
            progressDialog.setMessage(param);
            progressDialog.show();
            return progressDialog;
        }

        @Override
        public void onCancel(ProgressDialog progressDialog) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    };

    public static boolean isEmptyStack() {
        return mActivityStack.isEmpty();
    }

    public static void startActivityEx(Class<? extends BaseActivity> activityClass) {
        startActivityEx(activityClass, null, null);
    }

    public static void startActivityEx(Class<? extends BaseActivity> activityClass, HashMap<String, Object> channelValues) {
        startActivityEx(activityClass, null, channelValues);
    }

    /**
     * Does nothing when no screen has been resumed yet. Asking for the class already in front
     * calls its onRefresh instead of starting a second copy. Channel values go into the current
     * screen's channel, which the new screen reads because its recorded previous class will be
     * that screen's class. When an intent is given, activityClass is used only for the same-class
     * check.
     */
    public static void startActivityEx(Class<? extends BaseActivity> activityClass, Intent intent, HashMap<String, Object> channelValues) {
        BaseActivity activity = mCurrentActivity;
        if (activity != null) {
            if (activity.getClass().equals(activityClass)) {
                activity.onRefresh();
            } else {
                if (channelValues != null) {
                    Set<Map.Entry<String, Object>> entries = channelValues.entrySet();
                    Iterator<Map.Entry<String, Object>> iterator = entries.iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, Object> entry = iterator.next();
                        String key = entry.getKey();
                        Object value = entry.getValue();
                        activity.putChannelValue(key, value);
                    }
                }
                activity.startActivity(intent != null ? intent : new Intent(activity, activityClass));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before this screen resumes, while mCurrentActivity still names the screen that
        // started it.
        if (mCurrentActivity != null) {
            mLastActivityClass = mCurrentActivity.getClass();
        } else {
            mLastActivityClass = getClass();
        }
        mActivityStack.add(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCurrentActivity = this;
        if (this instanceof IMapActivity) {
            ((IMapActivity) this).obtainMap().onResume();
            MapManager.instance().initializeMap(getApplicationContext(), ((IMapActivity) this).obtainMap().getMap());
        }
        // Clears what this screen left for a successor once it is in front again. Example: A puts
        // "x" and starts B; B resumes and drops B's channel, not A's, so it still reads A's "x";
        // when B closes and A resumes, A's channel goes.
        mChannels.remove(getClass());
        if (mIsFirstOnResume == null) {
            mIsFirstOnResume = true;
        } else {
            mIsFirstOnResume = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this instanceof IMapActivity) {
            ((IMapActivity) this).obtainMap().onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this instanceof IMapActivity) {
            MapManager.instance().uninitializeMap(((IMapActivity) this).obtainMap().getMap());
        }
        mActivityStack.remove(this);
    }

    protected void onRefresh() {
    }

    public boolean isFirstOnResume() {
        // Before any resume it still reports true.
        return mIsFirstOnResume == null ? true : mIsFirstOnResume;
    }

    public void putChannelValue(String name, Object value) {
        synchronized (mChannels) {
            HashMap<String, Object> channel = mChannels.get(getClass());
            if (channel == null) {
                channel = new HashMap<>();
                mChannels.put(getClass(), channel);
            }
            channel.put(name, value);
        }
    }

    public <T> T getChannelValue(String name, Class<T> _class) {
        synchronized (mChannels) {
            // The class argument only fixes T; the cast is unchecked, so a value of another type
            // throws ClassCastException where the caller uses it. No channel or no key gives null.
            HashMap<String, Object> channel = mChannels.get(mLastActivityClass);
            return (T) (channel != null ? channel.get(name) : null);
        }
    }

    protected void showToast(String content) {
        Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
    }

    public static void showToastExternal(String content) {
        // Static callers have no screen of their own, so the last resumed one is used; with none,
        // nothing is shown.
        BaseActivity activity = mCurrentActivity;
        if (activity != null) {
            Toast.makeText(activity, content, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showDialogExternal(String content) {
        // Static and instance dialog methods share the one Replacement, so either kind can dismiss
        // a dialog the other showed.
        mDialogReplacement.replace(content);
    }

    public static void dismissDialogExternal() {
        mDialogReplacement.cancel();
    }

    protected void showDialog(String content) {
        mDialogReplacement.replace(content);
    }

    protected void dismissDialog() {
        mDialogReplacement.cancel();
    }

    protected void exitActivities() {
        // finish() does not remove a screen at once; onDestroy later removes it from the shared
        // list, so the walk uses a copy. Moving to the end first lets the loop finish screens
        // newest first.
        LinkedList<BaseActivity> activityStack = new LinkedList<>(mActivityStack);
        ListIterator<BaseActivity> iterator = activityStack.listIterator();
        while (iterator.hasNext()) {
            iterator.next();
        }
        while (iterator.hasPrevious()) {
            BaseActivity activity = iterator.previous();
            activity.finish();
            iterator.remove();
        }
    }

    protected void exitToActivity(Class<? extends BaseActivity> targetClass) {
        LinkedList<BaseActivity> activityStack = new LinkedList<>(mActivityStack);
        ListIterator<BaseActivity> iterator = activityStack.listIterator();
        while (iterator.hasNext()) {
            iterator.next();
        }
        while (iterator.hasPrevious()) {
            BaseActivity activity = iterator.previous();
            // Stops at the newest instance of targetClass, leaving it and everything older open;
            // if no live screen has that class, every screen is finished.
            if (activity.getClass().equals(targetClass)) {
                break;
            }
            activity.finish();
            iterator.remove();
        }
    }
}
