/*
 * Issues miscellaneous GET calls and one photo upload against a fixed host. Each call is driven by
 * a Require object that supplies the path through uri() and receives the result through its
 * abstract callback. The JSON methods build a Volley JsonObjectRequest and hand it to the
 * inherited doRequest, while updatePhoto goes through ImageRequest instead. All of them report the
 * same way: success gives an empty description, a server refusal gives the reply's msg, and a
 * transport error gives null. A null description therefore marks a network-level failure.
 */
package com.ixtavio.vehiclemanager.engine.server.other;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixtavio.vehiclemanager.engine.server.BaseRequest;
import com.ixtavio.vehiclemanager.engine.server.ImageRequest;
import com.ixtavio.vehiclemanager.utils.JsonHelper;

import org.json.JSONObject;

/**
 * 其他请求
 */

public class OtherRequest extends BaseRequest {
    public void addAdvice(final AddAdviceRequire require) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                "http://m.rental.example" + require.uri(),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The success flag falls back to false, so a reply without it is handled
                        // as a refusal, and its msg (or an empty string) is passed on.
                        boolean success = JsonHelper.getBooleanValue(response, "success", false);
                        if (success) {
                            require.onAddAdvice(true, "");
                        } else {
                            String des = JsonHelper.getStringValue(response, "msg", "");
                            require.onAddAdvice(false, des);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        require.onAddAdvice(false, null);
                    }
                });
        doRequest(request);
    }

    public void addFeedback(final AddFeedbackRequire require) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                "http://m.rental.example" + require.uri(),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        boolean success = JsonHelper.getBooleanValue(response, "success", false);
                        if (success) {
                            require.onAddFeedback(true, "");
                        } else {
                            String des = JsonHelper.getStringValue(response, "msg", "");
                            require.onAddFeedback(false, des);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        require.onAddFeedback(false, null);
                    }
                });
        doRequest(request);
    }

    public void getConfigure(final GetConfigRequire require) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                "http://m.rental.example" + require.uri(),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        boolean success = JsonHelper.getBooleanValue(response, "success", false);
                        if (success) {
                            // parse is reached only on success, so a refused or failed call always
                            // delivers null data.
                            require.onGetConfig(require.parse(response), "");
                        } else {
                            String des = JsonHelper.getStringValue(response, "msg", "");
                            require.onGetConfig(null, des);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        require.onGetConfig(null, null);
                    }
                });
        doRequest(request);
    }

    public void updatePhoto(final UploadPhotoRequire require) {
        ImageRequest request = new ImageRequest();
        // The host is prepended to the bare path from UploadPhotoRequire.uri(), and the same host
        // is later passed to parse so that the returned photo path becomes a full URL.
        request.uploadImage("http://m.rental.example" + require.uri(), require.getPhotoFile(), new ImageRequest.UploadListener() {
            @Override
            public void onUploadSuccess(JSONObject jo) {
                boolean success = JsonHelper.getBooleanValue(jo, "success", false);
                if (success) {
                    require.onUploadPhoto(require.parse("http://m.rental.example", jo), "");
                } else {
                    String des = JsonHelper.getStringValue(jo, "msg", "");
                    require.onUploadPhoto(null, des);
                }
            }

            @Override
            public void onUploadFailure() {
                // An upload failure carries no description, matching the null used by the Volley
                // error handlers.
                require.onUploadPhoto(null, null);
            }

            @Override
            public void onUpdateProgress(int percent) {
                // Progress percentages are passed to the require object unchanged.
                require.onUpdateProgress(percent);
            }
        });
    }
}
