/*
 * Holds the parameters of an activity search, builds its query path, maps each result row to an
 * ActivityInfo and receives the outcome in onGetActivityInfo. ActivityRequest.getActivityBySearch
 * calls that callback once per request.
 */
package com.ixtavio.vehiclemanager.engine.server.activity;

import android.text.TextUtils;

import com.ixtavio.vehiclemanager.engine.extension.beans.ActivityInfo;
import com.ixtavio.vehiclemanager.utils.JsonHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

public abstract class GetActivityBySearchRequire {
    private static final String FUNCTION_URL = "/api/GetActivityBySearch.aspx";

    private String id;
    private String userID;
    private String content;

    public GetActivityBySearchRequire() {
        super();
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Package-private, so only classes in this package, such as ActivityRequest, can build the
     * URL. Id and userid are always appended, and StringBuffer writes a null field as the literal
     * text "null".
     */
    String uri() {
        StringBuffer sb = new StringBuffer();
        sb.append(FUNCTION_URL);
        sb.append("?Id=");
        sb.append(id);
        sb.append("&userid=");
        sb.append(userID);

        // content is added only when it is non-empty. It is URL-encoded so that spaces, "&" and
        // non-ASCII characters survive the query string.
        if (!TextUtils.isEmpty(content)) {
            sb.append("&content=");
            try {
                sb.append(URLEncoder.encode(content, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    public ActivityInfo parse(String host, JSONObject json) {
        ActivityInfo activityInfo = new ActivityInfo();

        activityInfo.setID(JsonHelper.getStringValue(json, "Id", ""));
        activityInfo.setTitle(JsonHelper.getStringValue(json, "Title", ""));
        // Every ".." in the image path is replaced by host, so "../img/a.jpg" becomes host +
        // "/img/a.jpg". Fields missing from the row default to empty strings.
        activityInfo.setImageUrl(JsonHelper.getStringValue(json, "ImageUrl", "").replace("..", host));
        activityInfo.setUrl(JsonHelper.getStringValue(json, "Url", ""));
        activityInfo.setIntroduction(JsonHelper.getStringValue(json, "Introduction", ""));

        return activityInfo;
    }

    /**
     * list is null on failure. errorStr is empty on success, the server message on a reported
     * failure and null on a transport error.
     */
    public abstract void onGetActivityInfo(List<ActivityInfo> list, String errorStr);
}
