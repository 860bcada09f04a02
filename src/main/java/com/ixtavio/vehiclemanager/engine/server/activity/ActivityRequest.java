/*
 * Fetches activity data from one fixed host with Volley GET requests and hands the results back
 * through abstract callback classes. Each public method takes a Require object. That object
 * supplies the endpoint path through uri(), turns each JSON record into a bean through parse(host,
 * json), and receives the outcome in its abstract callback. Requests are queued with doRequest
 * from BaseRequest, so the callback runs later, after the method has returned. Callers tell
 * outcomes apart by the error string: empty on success, the server's "msg" text on a reported
 * failure, and null on a transport error.
 */
package com.ixtavio.vehiclemanager.engine.server.activity;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixtavio.vehiclemanager.engine.extension.beans.ActivityDetailInfo;
import com.ixtavio.vehiclemanager.engine.extension.beans.ActivityInfo;
import com.ixtavio.vehiclemanager.engine.extension.beans.ActivityType;
import com.ixtavio.vehiclemanager.engine.server.BaseRequest;
import com.ixtavio.vehiclemanager.utils.JsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityRequest extends BaseRequest {
    /**
     * Prefix of every request URL, and the value passed to each parse call, where it replaces ".."
     * in relative image paths.
     */
    private static final String HOST = "http://m.activity-server.example";

    public ActivityRequest() {
        super();
    }

    /**
     * Loads the list of activity types. The endpoint takes no parameters, so the Require object
     * only supplies parsing and the callback.
     */
    public void getActivityType(final GetActivityTypeRequire require) {
        JsonObjectRequest request = new JsonObjectRequest(Method.GET, HOST + require.uri(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // A missing "success" field counts as failure because of the false
                        // default.
                        boolean success = JsonHelper.getBooleanValue(jsonObject, "success", false);
                        if (success) {
                            List<ActivityType> list = new ArrayList<ActivityType>();
                            JSONArray jsonArrayRow = JsonHelper.getJsonArray(jsonObject, "rows", null);
                            // A missing "rows" array gives len 0, so a successful reply with no
                            // rows still delivers an empty list rather than null.
                            int len = jsonArrayRow != null ? jsonArrayRow.length() : 0;
                            for (int i = 0; i < len; i++) {
                                JSONObject json = JsonHelper.getJsonObject(jsonArrayRow, i, null);
                                // Entries the helper cannot read as objects come back as null and
                                // are skipped, so the list can be shorter than the array.
                                if (json != null) {
                                    list.add(require.parse(HOST, json));
                                }
                            }
                            // An empty string, not null, marks success.
                            require.onGetActivityType(list, "");
                        } else {
                            String msg = JsonHelper.getStringValue(jsonObject, "msg", "");
                            // A server-reported failure gives a null list plus the server message,
                            // which is an empty string when "msg" is absent.
                            require.onGetActivityType(null, msg);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A transport or response-parsing failure sets both arguments to null. This is the
                // only path that passes a null error string.
                require.onGetActivityType(null, null);
            }
        });
        // Hands the request to BaseRequest for sending. Nothing is returned here, and results
        // arrive only through the callback.
        doRequest(request);
    }

    /**
     * Loads one page of activities. Paging, filtering and sort values come from the Require
     * object's uri().
     */
    public void getActivityList(final GetActivityListRequire require) {
        JsonObjectRequest request = new JsonObjectRequest(Method.GET, HOST + require.uri(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        boolean success = JsonHelper.getBooleanValue(jsonObject, "success", false);
                        if (success) {
                            // total is read from the reply as is, defaulting to 0. It is not
                            // derived from the number of rows parsed.
                            int total = JsonHelper.getIntValue(jsonObject, "total", 0);

                            List<ActivityInfo> activityInfos = new ArrayList<ActivityInfo>();
                            JSONArray jsonArrayRow = JsonHelper.getJsonArray(jsonObject, "rows", null);
                            int len = jsonArrayRow != null ? jsonArrayRow.length() : 0;
                            for (int i = 0; i < len; i++) {
                                JSONObject json = JsonHelper.getJsonObject(jsonArrayRow, i, null);
                                if (json != null) {
                                    activityInfos.add(require.parse(HOST, json));
                                }
                            }
                            require.onGetActivityInfo(activityInfos, total, "");
                        } else {
                            String msg = JsonHelper.getStringValue(jsonObject, "msg", "");
                            // A failure reports total as 0 alongside the null list.
                            require.onGetActivityInfo(null, 0, msg);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A transport failure gives a null list, total 0 and a null error string.
                require.onGetActivityInfo(null, 0, null);
            }
        });
        doRequest(request);
    }

    /**
     * Loads one activity's details. The whole reply object, not a row, is passed to parse.
     */
    public void getActivity(final GetActivityRequire require) {
        JsonObjectRequest request = new JsonObjectRequest(Method.GET, HOST + require.uri(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        boolean success = JsonHelper.getBooleanValue(jsonObject, "success", false);
                        if (success) {
                            // The detail fields are read from the top level of the reply, the same
                            // object that carries "success".
                            ActivityDetailInfo activityDetailInfo = require.parse(HOST, jsonObject);
                            require.onGetActivityDetailInfo(activityDetailInfo, "");
                        } else {
                            String msg = JsonHelper.getStringValue(jsonObject, "msg", "");
                            require.onGetActivityDetailInfo(null, msg);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A null detail and a null error mark a transport failure.
                require.onGetActivityDetailInfo(null, null);
            }
        });
        doRequest(request);
    }

    /**
     * Searches activities. Unlike the other methods, it does not read the "success" field and
     * treats every reply that arrives as a success.
     */
    public void getActivityBySearch(final GetActivityBySearchRequire require) {
        // With no method argument and a null body, Volley's JsonObjectRequest uses GET, as the
        // other requests do.
        JsonObjectRequest request = new JsonObjectRequest(HOST + require.uri(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        List<ActivityInfo> activityInfos = new ArrayList<ActivityInfo>();
                        // A reply without "rows" gives an empty list and an empty error string.
                        // This includes a reply that reports failure.
                        JSONArray jsonArrayRow = JsonHelper.getJsonArray(jsonObject, "rows", null);
                        int len = jsonArrayRow != null ? jsonArrayRow.length() : 0;
                        for (int i = 0; i < len; i++) {
                            JSONObject json = JsonHelper.getJsonObject(jsonArrayRow, i, null);
                            if (json != null) {
                                activityInfos.add(require.parse(HOST, json));
                            }
                        }
                        require.onGetActivityInfo(activityInfos, "");
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Only a transport failure produces a null list here.
                require.onGetActivityInfo(null, null);
            }
        });
        doRequest(request);
    }
}
