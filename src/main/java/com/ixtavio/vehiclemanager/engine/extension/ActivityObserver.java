package com.ixtavio.vehiclemanager.engine.extension;

import com.ixtavio.vehiclemanager.engine.extension.beans.ActivityDetailInfo;
import com.ixtavio.vehiclemanager.engine.extension.beans.ActivityInfo;
import com.ixtavio.vehiclemanager.engine.extension.beans.ActivityType;

import java.util.List;

/**
 * 活动数据回调对象
 */
public class ActivityObserver {
    /**
     * 获取活动类型列表
     *
     * @param activityTypes 活动类型列表
     * @param msg           返回消息
     */
    public void onGetActivityTypes(List<ActivityType> activityTypes, String msg) {

    }

    /**
     * 根据活动类型ID获取对应活动信息
     *
     * @param activityInfos 活动信息列表
     * @param total         总数
     * @param msg           返回消息
     */
    public void onGetActivityInfo(List<ActivityInfo> activityInfos, int total, String msg) {

    }

    /**
     * 获取活动详细信息
     *
     * @param activityDetailInfo 活动详细信息
     * @param msg                返回消息
     */
    public void onGetActivityDetailInfo(ActivityDetailInfo activityDetailInfo, String msg) {

    }

    /**
     * 根据搜索内容获取活动信息
     *
     * @param activityInfos 活动信息列表
     * @param msg           返回消息
     */
    public void onGetActivityInfoBySearch(List<ActivityInfo> activityInfos, String msg) {

    }
}
