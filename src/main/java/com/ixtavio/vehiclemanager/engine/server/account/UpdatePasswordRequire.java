/*
 * Collects a phone number, a verification code and a new password, and builds the relative query
 * path for the password update call. Subclasses handle the outcome through onUpdatePassword. uri
 * is package-private, so only code in this package can turn it into a request.
 */
package com.ixtavio.vehiclemanager.engine.server.account;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public abstract class UpdatePasswordRequire {
    private static final String FUNCTION_URL = "/api/UpdatePassword.aspx";

    private String phone;
    private String code;
    private String password;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * String.valueOf turns null into the text null, so an unset field is sent as null. Java
     * guarantees UTF-8, so the unencoded fallback is never reached in practice.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Parameters keep this order, e.g. phone 5550100, code 12 34 and password a&b give
     * /api/UpdatePassword.aspx?Phone=5550100&Code=12+34&Password=a%26b.
     */
    String uri() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(FUNCTION_URL);
        buffer.append("?Phone=");
        buffer.append(encode(phone));
        buffer.append("&Code=");
        buffer.append(encode(code));
        buffer.append("&Password=");
        buffer.append(encode(password));

        return buffer.toString();
    }

    public abstract void onUpdatePassword(boolean success, String msg);
}
