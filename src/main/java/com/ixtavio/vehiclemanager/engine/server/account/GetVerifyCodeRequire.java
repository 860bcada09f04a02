/*
 * Describes a request that asks the server for a code sent to a mobile number. uri() puts the
 * encoded number into the query, and subclasses implement onGetVerifyCode to take only a success
 * flag.
 */
package com.ixtavio.vehiclemanager.engine.server.account;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public abstract class GetVerifyCodeRequire {
    private final static String FUNCTION_URL = "/api/GetCode.aspx";

    private String phoneNumber;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * With phoneNumber "+123", the result is /api/GetCode.aspx?mobile=%2B123, because + is
     * percent-encoded. An unset number is sent as null.
     */
    String uri() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(FUNCTION_URL);
        buffer.append("?mobile=");
        buffer.append(encode(phoneNumber));

        return buffer.toString();
    }

    public abstract void onGetVerifyCode(boolean success);
}
