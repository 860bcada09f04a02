package com.ixtavio.vehiclemanager.engine.server;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Base of all server requests: they share the one Volley queue made by initialize.
 */
public class BaseRequest {
    protected static RequestQueue mRequestQueue;

    public static void initialize(Context context) {
        mRequestQueue = Volley.newRequestQueue(context);
    }

    protected void doRequest(Request<?> request) {
        mRequestQueue.add(request);
    }
}
