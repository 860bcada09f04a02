/*
 * Lazily created singleton that fetches activity types, paged activity lists, activity details and
 * search results from the server. Each method wraps the caller's ActivityObserver in a one-off
 * callback for that request type, fills in the request parameters, and hands the callback to a new
 * ActivityRequest. The result then reaches the observer through the matching on-method. Both list
 * queries send the current user ID taken from AccountManager. The manager keeps no state per
 * request, so calls do not affect one another.
 */
package com.ixtavio.vehiclemanager.engine.extension;

import com.ixtavio.vehiclemanager.engine.account.AccountManager;
import com.ixtavio.vehiclemanager.engine.extension.beans.ActivityDetailInfo;
import com.ixtavio.vehiclemanager.engine.extension.beans.ActivityInfo;
import com.ixtavio.vehiclemanager.engine.extension.beans.ActivityType;
import com.ixtavio.vehiclemanager.engine.server.activity.ActivityRequest;
import com.ixtavio.vehiclemanager.engine.server.activity.GetActivityBySearchRequire;
import com.ixtavio.vehiclemanager.engine.server.activity.GetActivityListRequire;
import com.ixtavio.vehiclemanager.engine.server.activity.GetActivityRequire;
import com.ixtavio.vehiclemanager.engine.server.activity.GetActivityTypeRequire;

import java.util.List;

/**
 * 活动管理
 */
public class ActivityManager {

    /** 降序*/
    private static final String ORDER = "desc";
    /** ID排序*/
    private static final String SORT = "Id";
    /** 实例对象*/
    private static ActivityManager instanceObject;

    /**
     * 获取实例对象
     *
     * @return {@link ActivityManager}
     */
    public static ActivityManager instance() {
        // The unlocked check handles the common case cheaply; the second check inside the lock
        // ensures that two threads passing the first check together still create only one
        // instance.
        if (instanceObject == null) {
            synchronized (ActivityManager.class) {
                if (instanceObject == null) {
                    instanceObject = new ActivityManager();
                }
            }
        }
        return instanceObject;
    }

    /**
     * 构造单例模式管理实例
     */
    private ActivityManager() {

    }

    /**
     * 获取活动类型列表
     */
    public void getActivityTypes(final ActivityObserver observer) {
        // Each callback only forwards the list and message to the observer, unchanged.
        GetActivityTypeRequire getActivityTypeRequire = new GetActivityTypeRequire() {
            @Override
            public void onGetActivityType(List<ActivityType> listActivityTypes, String msg) {
                observer.onGetActivityTypes(listActivityTypes, msg);
            }
        };

        // A new ActivityRequest is made for every call, so concurrent requests share no request
        // object.
        new ActivityRequest().getActivityType(getActivityTypeRequire);
    }

    /**
     * 根据活动类型ID获取对应活动信息
     *
     * @param typeID    活动类型ID
     * @param pageIndex 页码
     * @param pageSize  每页条数
     * @param observer  回调对象，用于获取处理数据
     */
    public void getActivityInfos(String typeID, int pageIndex, int pageSize, final ActivityObserver observer) {
        GetActivityListRequire getActivityListRequire = new GetActivityListRequire() {
            @Override
            public void onGetActivityInfo(List<ActivityInfo> activityInfos, int total, String msg) {
                observer.onGetActivityInfo(activityInfos, total, msg);
            }
        };
        // The user ID is read when the call is made, so the query uses whichever account is
        // current at that moment.
        getActivityListRequire.setUserID(AccountManager.instance().getUserID());
        getActivityListRequire.setTypeID(typeID);
        // Page index and size pass through unchanged, with no range check here.
        getActivityListRequire.setPageIndex(pageIndex);
        getActivityListRequire.setPageSize(pageSize);
        // With SORT and ORDER the server is asked to return the highest Id first.
        getActivityListRequire.setSort(SORT);
        getActivityListRequire.setOrder(ORDER);

        new ActivityRequest().getActivityList(getActivityListRequire);
    }

    /**
     * 获取活动详细信息
     *
     * @param id       活动ID
     * @param observer 回调对象，用于获取处理数据
     */
    public void getActivityDetailInfo(String id, final ActivityObserver observer) {
        GetActivityRequire getActivityRequire = new GetActivityRequire() {
            @Override
            public void onGetActivityDetailInfo(ActivityDetailInfo activityDetailInfo, String msg) {
                observer.onGetActivityDetailInfo(activityDetailInfo, msg);
            }
        };
        getActivityRequire.setId(id);

        new ActivityRequest().getActivity(getActivityRequire);
    }

    /**
     * 根据活动类型ID及搜索内容获取活动信息
     *
     * @param typeID   活动类型ID
     * @param content  搜索内容
     * @param observer 回调对象，用于获取处理数据
     */
    public void getActivityInfosBySearch(String typeID, String content, final ActivityObserver observer) {
        GetActivityBySearchRequire getActivityBySearchRequire = new GetActivityBySearchRequire() {
            @Override
            public void onGetActivityInfo(List<ActivityInfo> activityInfos, String msg) {
                // Search results go to onGetActivityInfoBySearch rather than onGetActivityInfo, so
                // an observer can tell searches apart from plain listing; a search carries no
                // total count.
                observer.onGetActivityInfoBySearch(activityInfos, msg);
            }
        };
        getActivityBySearchRequire.setUserID(AccountManager.instance().getUserID());
        // In a search the activity type ID is sent through setId, not setTypeID as in
        // getActivityInfos.
        getActivityBySearchRequire.setId(typeID);
        getActivityBySearchRequire.setContent(content);

        new ActivityRequest().getActivityBySearch(getActivityBySearchRequire);
    }
}
