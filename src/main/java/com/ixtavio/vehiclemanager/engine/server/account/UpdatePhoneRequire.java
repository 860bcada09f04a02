/*
 * Collects a user id, the new phone number and its verification code, and builds the relative
 * query path for the phone update call. Subclasses handle the outcome through onUpdatePhone.
 */
package com.ixtavio.vehiclemanager.engine.server.account;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public abstract class UpdatePhoneRequire {
    private static final String FUNCTION_URL = "/api/UpdatePhone.aspx";

    private String id;
    private String phone;
    private String code;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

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

    /**
     * A null field becomes the text null through String.valueOf, and reserved characters such as &
     * or spaces are percent-encoded or turned into +.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * For example, id 7, phone 5550100 and code 1234 give
     * /api/UpdatePhone.aspx?Id=7&Phone=5550100&Code=1234, with parameters in this order.
     */
    String uri() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(FUNCTION_URL);
        buffer.append("?Id=");
        buffer.append(encode(id));
        buffer.append("&Phone=");
        buffer.append(encode(phone));
        buffer.append("&Code=");
        buffer.append(encode(code));

        return buffer.toString();
    }

    public abstract void onUpdatePhone(boolean success, String msg);
}
