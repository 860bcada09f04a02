/*
 * Sends each vehicle API call as a Volley GET and routes the JSON reply back to the Require object
 * that described it. Every method follows one path: it prefixes the Require's uri() with the
 * server address, builds a JsonObjectRequest with no body, and passes it to doRequest from
 * BaseRequest. On a reply, the success flag picks the branch: list methods parse each object in
 * rows, single-vehicle methods parse the whole reply, and command methods report true. The
 * Require's callback is the only output, and a null message marks a transport error rather than a
 * server refusal.
 */
package com.ixtavio.vehiclemanager.engine.server.vehicle;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixtavio.vehiclemanager.engine.server.BaseRequest;
import com.ixtavio.vehiclemanager.engine.vehicle.beans.VehicleInfo;
import com.ixtavio.vehiclemanager.utils.JsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VehicleRequest extends BaseRequest {

    /**
     * The Require must already hold a position, because its uri() reads it here, before the
     * request is built.
     */
    public void getNearbyBike(final GetNearbyBikeRequire require) {
        // uri() is package-private, so only Require classes in this package supply paths; the ones
        // shown start with a slash, which separates them from the host.
        String url = "http://api.vehicles.example" + require.uri();

        // GET with a null JSON body. The anonymous listeners capture require, which is why the
        // parameter is final.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // success is read with false passed as the default, and any non-true
                        // result goes to the failure branch.
                        boolean success = JsonHelper.getBooleanValue(jsonObject, "success", false);
                        if (success) {
                            // A fresh list is built for each reply. When getJsonArray returns null
                            // the loop is skipped and the callback still gets an empty list, which
                            // keeps "no vehicles" distinct from failure.
                            List<VehicleInfo> vehicleInfos = new ArrayList<VehicleInfo>();
                            JSONArray array = JsonHelper.getJsonArray(jsonObject, "rows", null);
                            if (array != null) {
                                int n = array.length();
                                for (int i = 0; i < n; i++) {
                                    // Entries for which getJsonObject returns null are skipped, so
                                    // the list can be shorter than rows: five entries with one
                                    // such entry give four vehicles.
                                    JSONObject vehicle = JsonHelper.getJsonObject(array, i, null);
                                    if (vehicle != null) {
                                        // parse also computes each vehicle's distance from the
                                        // Require's stored position.
                                        VehicleInfo vehicleInfo = require.parse(vehicle);
                                        vehicleInfos.add(vehicleInfo);
                                    }
                                }
                            }
                            require.onGetNearbyBike(vehicleInfos, "");
                        } else {
                            String msg = JsonHelper.getStringValue(jsonObject, "msg", "");
                            // A refusal passes a null list with the server's msg, which the caller
                            // must expect to be possibly empty.
                            require.onGetNearbyBike(null, msg);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The null message here separates transport failures from the "" or
                // server-supplied message of the other branches.
                require.onGetNearbyBike(null, null);
            }
        });

        doRequest(request);
    }

    /**
     * Same list flow as getNearbyBike, but the query carries the manager id and, when set, the
     * caller's unshifted coordinates.
     */
    public void getBikeListByManagerID(final GetBikeListByManagerIdRequire require) {
        String url = "http://api.vehicles.example" + require.uri();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        boolean success = JsonHelper.getBooleanValue(jsonObject, "success", false);
                        if (success) {
                            List<VehicleInfo> vehicleInfos = new ArrayList<VehicleInfo>();
                            JSONArray array = JsonHelper.getJsonArray(jsonObject, "rows", null);
                            if (array != null) {
                                int n = array.length();
                                for (int i = 0; i < n; i++) {
                                    JSONObject vehicle = JsonHelper.getJsonObject(array, i, null);
                                    if (vehicle != null) {
                                        // parse overwrites the row's Distance with one computed
                                        // from the Require's position.
                                        VehicleInfo vehicleInfo = require.parse(vehicle);
                                        vehicleInfos.add(vehicleInfo);
                                    }
                                }
                            }
                            // An empty message marks success even when the list is empty.
                            require.onGetBikeListByManagerID(vehicleInfos, "");
                        } else {
                            String msg = JsonHelper.getStringValue(jsonObject, "msg", "");
                            require.onGetBikeListByManagerID(null, msg);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                require.onGetBikeListByManagerID(null, null);
            }
        });

        doRequest(request);
    }

    /**
     * Single-vehicle lookup: on success the whole top-level reply, not a rows entry, is handed to
     * parse.
     */
    public void getBikeByID(final GetBikeByIdRequire require) {
        String url = "http://api.vehicles.example" + require.uri();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        boolean success = JsonHelper.getBooleanValue(jsonObject, "success", false);
                        if (success) {
                            VehicleInfo vehicleInfo = require.parse(jsonObject);

                            require.onGetBikeByID(vehicleInfo, "");
                        } else {
                            String msg = JsonHelper.getStringValue(jsonObject, "msg", "");
                            // A null vehicle means failure; the message tells a refusal (server
                            // text) from a network error (null).
                            require.onGetBikeByID(null, msg);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                require.onGetBikeByID(null, null);
            }
        });

        doRequest(request);
    }

    /**
     * Like getBikeByID, but it also extracts an order id from the same reply.
     */
    public void getBikeByDeviceNo(final GetBikeByDeviceNoRequire require) {
        String url = "http://api.vehicles.example" + require.uri();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        boolean success = JsonHelper.getBooleanValue(jsonObject, "success", false);
                        if (success) {
                            VehicleInfo vehicleInfo = require.parse(jsonObject);
                            // parseOrderID reads the same top-level object that parse just
                            // received.
                            int orderID = require.parseOrderID(jsonObject);

                            require.onGetBikeByDeviceNo(vehicleInfo, orderID, "");
                        } else {
                            String msg = JsonHelper.getStringValue(jsonObject, "msg", "");
                            // -1 is passed as orderID on every failure path, here and in the error
                            // listener, so callers can test it along with the null vehicle.
                            require.onGetBikeByDeviceNo(null, -1, msg);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                require.onGetBikeByDeviceNo(null, -1, null);
            }
        });

        doRequest(request);
    }

    /**
     * Another single-vehicle lookup whose parse receives the top-level reply rather than a rows
     * entry.
     */
    public void getBikeByManager(final GetBikeByManagerRequire require) {
        String url = "http://api.vehicles.example" + require.uri();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        boolean success = JsonHelper.getBooleanValue(jsonObject, "success", false);
                        if (success) {
                            VehicleInfo vehicleInfo = require.parse(jsonObject);

                            // "" signals success; the failure branches pass null for the vehicle.
                            require.onGetBikeByManager(vehicleInfo, "");
                        } else {
                            String msg = JsonHelper.getStringValue(jsonObject, "msg", "");
                            require.onGetBikeByManager(null, msg);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                require.onGetBikeByManager(null, null);
            }
        });

        doRequest(request);
    }

    /**
     * List flow as in getNearbyBike. The filter flags travel in the query, while the position only
     * drives the distances computed in parse.
     */
    public void getBikeListByManagerSearch(final GetBikeListByManagerSearchRequire require) {
        String url = "http://api.vehicles.example" + require.uri();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        boolean success = JsonHelper.getBooleanValue(jsonObject, "success", false);
                        if (success) {
                            List<VehicleInfo> vehicleInfos = new ArrayList<VehicleInfo>();
                            JSONArray array = JsonHelper.getJsonArray(jsonObject, "rows", null);
                            if (array != null) {
                                int n = array.length();
                                for (int i = 0; i < n; i++) {
                                    JSONObject vehicle = JsonHelper.getJsonObject(array, i, null);
                                    if (vehicle != null) {
                                        VehicleInfo vehicleInfo = require.parse(vehicle);
                                        vehicleInfos.add(vehicleInfo);
                                    }
                                }
                            }
                            // Empty list with "" means the search succeeded but matched nothing.
                            require.onGetBikeListByManagerSearch(vehicleInfos, "");
                        } else {
                            String msg = JsonHelper.getStringValue(jsonObject, "msg", "");
                            require.onGetBikeListByManagerSearch(null, msg);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                require.onGetBikeListByManagerSearch(null, null);
            }
        });

        doRequest(request);
    }

    /**
     * Command call: nothing is parsed, and only success and msg are used.
     */
    public void powerOn(final PowerOnRequire require) {
        String url = "http://api.vehicles.example" + require.uri();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        boolean success = JsonHelper.getBooleanValue(jsonObject, "success", false);
                        if (success) {
                            require.onPowerOn(true, "");
                        } else {
                            String msg = JsonHelper.getStringValue(jsonObject, "msg", "");
                            require.onPowerOn(false, msg);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                require.onPowerOn(false, null);
            }
        });
        // DefaultRetryPolicy takes its initial timeout in milliseconds, so this request starts
        // with a 20-second timeout and keeps Volley's default retry count and backoff multiplier.
        // No other method in this class changes the policy.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        doRequest(request);
    }

    /**
     * Reports a boolean outcome like powerOn but keeps the request's default retry policy.
     */
    public void addMaintainLog(final AddMaintainLogRequire require) {
        String url = "http://api.vehicles.example" + require.uri();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        boolean success = JsonHelper.getBooleanValue(jsonObject, "success", false);
                        if (success) {
                            require.onAddMaintainLog(true, "");
                        } else {
                            String msg = JsonHelper.getStringValue(jsonObject, "msg", "");
                            require.onAddMaintainLog(false, msg);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // false with a null message marks a network error, as opposed to false with the
                // server's msg.
                require.onAddMaintainLog(false, null);
            }
        });

        doRequest(request);
    }
}
