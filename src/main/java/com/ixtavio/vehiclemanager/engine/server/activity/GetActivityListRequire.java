/*
 * Carries the query for one page of activities, builds the query path from six fields, maps each
 * row to an ActivityInfo and receives the list with the server's total count in onGetActivityInfo.
 * ActivityRequest.getActivityList calls uri() when it builds the request. It calls parse once per
 * row when the reply reports success.
 */
package com.ixtavio.vehiclemanager.engine.server.activity;

import com.ixtavio.vehiclemanager.engine.extension.beans.ActivityInfo;
import com.ixtavio.vehiclemanager.utils.JsonHelper;

import java.util.List;

import org.json.JSONObject;

public abstract class GetActivityListRequire {
    private static final String FUNCTION_URL = "/api/GetActivityList.aspx";

    private String typeID;
    private String userID;
    /**
     * pageIndex and pageSize are 0 if never set and are sent without any range check.
     */
    private int pageIndex;
    private int pageSize;
    private String sort;
    private String order;

    public GetActivityListRequire() {
        super();
    }

    public String getTypeID() {
        return typeID;
    }

    public void setTypeID(String typeID) {
        this.typeID = typeID;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    /**
     * All six parameters are appended in a fixed order whether they are set or not. Unset string
     * fields appear as the text "null", for example "?typeid=null&userid=null&pageindex=0...".
     * Values are appended without URL encoding.
     */
    String uri() {
        StringBuffer sb = new StringBuffer();
        sb.append(FUNCTION_URL);
        sb.append("?typeid=");
        sb.append(typeID);
        sb.append("&userid=");
        sb.append(userID);
        sb.append("&pageindex=");
        sb.append(pageIndex);
        sb.append("&pagesize=");
        sb.append(pageSize);
        sb.append("&sort=");
        sb.append(sort);
        sb.append("&order=");
        sb.append(order);

        return sb.toString();
    }

    public ActivityInfo parse(String host, JSONObject json) {
        ActivityInfo activityInfo = new ActivityInfo();

        activityInfo.setID(JsonHelper.getStringValue(json, "Id", ""));
        activityInfo.setTitle(JsonHelper.getStringValue(json, "Title", ""));
        activityInfo.setImageUrl(JsonHelper.getStringValue(json, "ImageUrl", ""));
        activityInfo.setUrl(JsonHelper.getStringValue(json, "Url", ""));
        activityInfo.setIntroduction(JsonHelper.getStringValue(json, "Introduction", ""));

        // The image URL that is kept is this one, with each ".." replaced by host, so "../a.png"
        // becomes host + "/a.png".
        activityInfo.setImageUrl(JsonHelper.getStringValue(json, "ImageUrl", "").replace("..", host));

        return activityInfo;
    }

    /**
     * On success, total is the reply's "total" value. On any failure, list is null and total is 0,
     * with errorStr null for a transport error and the server message otherwise.
     */
    public abstract void onGetActivityInfo(List<ActivityInfo> list, int total, String errorStr);
}
