/*
 * Sends each order-related call as an HTTP GET, built from a fixed host plus the uri() of a
 * request-description object, and routes the JSON reply back to that object's callback. Every
 * method follows the same three-way pattern. A reply with success true is passed through the
 * object's parse() and delivered with an empty error string. A reply with success false or absent
 * delivers null data and the server's msg, or an empty string when msg is missing. A Volley error
 * delivers null data and a null error. Callers can tell a network failure (null error) from a
 * server refusal, but should test the data for null rather than rely on the error being non-empty.
 */
package com.ixtavio.vehiclemanager.engine.server.order;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixtavio.vehiclemanager.engine.account.beans.OrderDetailInfo;
import com.ixtavio.vehiclemanager.engine.account.beans.OrderInfo;
import com.ixtavio.vehiclemanager.engine.server.BaseRequest;
import com.ixtavio.vehiclemanager.engine.vehicle.beans.VehicleInfo;
import com.ixtavio.vehiclemanager.utils.JsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The built requests are handed to doRequest from BaseRequest; the host string is repeated in
 * every method, so changing it means editing each one.
 */
public class OrderRequest extends BaseRequest {

    /**
     * The require object is final so the anonymous listeners can call its parse() and onAddOrder()
     * when the reply arrives.
     */
    public void addOrder(final AddOrderRequire require) {
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, "http://m.vehicle.example" + require.uri(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A reply without a success key is treated as a failure because of the false
                // fallback.
                boolean result = JsonHelper.getBooleanValue(response, "success", false);
                if (result) {
                    VehicleInfo info = require.parse(response);
                    require.onAddOrder(info, "");
                } else {
                    String msg = JsonHelper.getStringValue(response, "msg", "");
                    require.onAddOrder(null, msg);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The VolleyError itself is dropped; the null error string is the only failure
                // signal the callback receives.
                require.onAddOrder(null, null);
            }
        });

        doRequest(jsonRequest);
    }

    /**
     * On success the callback gets the lock password string from ReturnBikeRequire.parse, which is
     * empty when the reply carries none.
     */
    public void returnBike(final ReturnBikeRequire require) {
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, "http://m.vehicle.example" + require.uri(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                boolean result = JsonHelper.getBooleanValue(response, "success", false);
                if (result) {
                    String info = require.parse(response);
                    require.onReturnBike(info, "");
                } else {
                    String msg = JsonHelper.getStringValue(response, "msg", "");
                    require.onReturnBike(null, msg);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                require.onReturnBike(null, null);
            }
        });

        doRequest(jsonRequest);
    }

    /**
     * Returns the created request, unlike the other methods, so the caller keeps a handle on the
     * queued call.
     */
    public Request trackBike(final TrackBikeRequire require) {
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, "http://m.vehicle.example" + require.uri(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                boolean result = JsonHelper.getBooleanValue(response, "success", false);
                if (result) {
                    VehicleInfo info = require.parse(response);
                    require.onTrackBike(info, "");
                } else {
                    String msg = JsonHelper.getStringValue(response, "msg", "");
                    require.onTrackBike(null, msg);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                require.onTrackBike(null, null);
            }
        });

        doRequest(jsonRequest);
        return jsonRequest;
    }

    public void getOrderByBikeId(final GetOrderByBikeIdRequire require) {
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, "http://m.vehicle.example" + require.uri(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                boolean result = JsonHelper.getBooleanValue(response, "success", false);
                if (result) {
                    List<OrderInfo> listOrders = new ArrayList<OrderInfo>();
                    // A successful reply with no rows array still yields an empty list, not null.
                    JSONArray orderArray = JsonHelper.getJsonArray(response, "rows", null);
                    if (orderArray != null) {
                        for (int i = 0, n = orderArray.length(); i < n; i++) {
                            // Entries for which this returns null are skipped, so three rows with
                            // one such entry give a two-item list.
                            JSONObject orderInfoObj = JsonHelper.getJsonObject(orderArray, i, null);
                            if (orderInfoObj != null) {
                                listOrders.add(require.parse(orderInfoObj));
                            }
                        }
                    }
                    require.onGetOrderByBikeId(listOrders, "");
                } else {
                    String msg = JsonHelper.getStringValue(response, "msg", "");
                    require.onGetOrderByBikeId(null, msg);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                require.onGetOrderByBikeId(null, null);
            }
        });

        doRequest(jsonRequest);
    }

    public void getOrderDetail(final GetOrderDetailRequire require) {
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, "http://m.vehicle.example" + require.uri(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                boolean result = JsonHelper.getBooleanValue(response, "success", false);
                if (result) {
                    OrderDetailInfo orderInfo= require.parse(response);
                    require.onGetOrderDetail(orderInfo, "");
                } else {
                    String msg = JsonHelper.getStringValue(response, "msg", "");
                    require.onGetOrderDetail(null, msg);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                require.onGetOrderDetail(null, null);
            }
        });

        doRequest(jsonRequest);
    }

    /**
     * parse() falls back to false when Outside is missing, so the callback's flag is null only on
     * failure.
     */
    public void outsideSchool(final OutsideSchoolRequire require) {
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, "http://m.vehicle.example" + require.uri(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                boolean result = JsonHelper.getBooleanValue(response, "success", false);
                if (result) {
                    Boolean outside = require.parse(response);
                    require.onOutsideSchool(outside, "");
                } else {
                    String msg = JsonHelper.getStringValue(response, "msg", "");
                    require.onOutsideSchool(null, msg);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                require.onOutsideSchool(null, null);
            }
        });

        doRequest(jsonRequest);
    }
}
