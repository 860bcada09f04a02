/*
 * Describes a request that sends a phone number to the password-update verification endpoint.
 * uri() encodes the number into the query, and subclasses implement onUpdatePasswordVerify to take
 * a success flag and a message.
 */
package com.ixtavio.vehiclemanager.engine.server.account;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public abstract class UpdatePasswordVerifyRequire {
    private static final String FUNCTION_URL = "/api/UpdatePassword1.aspx";

    private String phone;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * With phone "123", the result is /api/UpdatePassword1.aspx?Phone=123, where the key is
     * capitalised Phone. An unset phone is sent as null.
     */
    String uri() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(FUNCTION_URL);
        buffer.append("?Phone=");
        buffer.append(encode(phone));

        return buffer.toString();
    }

    public abstract void onUpdatePasswordVerify(boolean success, String msg);
}
