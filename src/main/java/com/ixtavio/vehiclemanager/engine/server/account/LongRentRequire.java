/*
 * Describes a request that updates one user's long-rent state, keyed by user ID. uri() builds the
 * query, parse() reads the success flag from the reply, and subclasses implement
 * onUpdateUserLongRent to take the flag and a message.
 */
package com.ixtavio.vehiclemanager.engine.server.account;

import com.ixtavio.vehiclemanager.utils.JsonHelper;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public abstract class LongRentRequire {
    private final static String FUNCTION_URL = "/api/UpdateUserLongRent.aspx";

    private String userID;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    String uri() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(FUNCTION_URL);
        // This endpoint uses a capitalised Id key, unlike the lowercase id in the profile request.
        buffer.append("?Id=");
        buffer.append(encode(userID));

        return buffer.toString();
    }

    /**
     * Reads the lowercase key success, passing false as the default argument.
     */
    public boolean parse(JSONObject jsonObject) {
        return JsonHelper.getBooleanValue(jsonObject, "success", false);
    }

    public abstract void onUpdateUserLongRent(boolean success, String msg);
}
