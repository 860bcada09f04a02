/*
 * Defines the fixed endpoint for activity types, converts each returned row into an ActivityType
 * and receives the resulting list through onGetActivityType, which ActivityRequest.getActivityType
 * calls.
 */
package com.ixtavio.vehiclemanager.engine.server.activity;

import com.ixtavio.vehiclemanager.engine.extension.beans.ActivityType;
import com.ixtavio.vehiclemanager.utils.JsonHelper;

import java.util.List;

import org.json.JSONObject;

public abstract class GetActivityTypeRequire {
    private static final String FUNCTION_URL = "/api/GetAcitityType.aspx";

    public GetActivityTypeRequire() {
        super();
    }

    /**
     * The path carries no query parameters.
     */
    String uri() {
        StringBuffer sb = new StringBuffer();
        sb.append(FUNCTION_URL);
        return sb.toString();
    }

    public ActivityType parse(String host, JSONObject json) {
        ActivityType activityType = new ActivityType();

        activityType.setId(JsonHelper.getStringValue(json, "Id", ""));
        activityType.setName(JsonHelper.getStringValue(json, "Name", ""));
        // Each ".." in the image path is replaced by host to form an absolute URL, and missing
        // fields default to empty strings.
        activityType.setImageUrl(JsonHelper.getStringValue(json, "ImageUrl", "").replace("..", host));

        return activityType;
    }

    public abstract void onGetActivityType(List<ActivityType> list, String errorStr);
}
