/*
 * Builds the request that tops up an account with a coupon. The user ID, phone and password fields
 * are set first, then uri joins them into a relative path with an encoded query, and
 * onAddAccountByCoupon reports success with a message.
 */
package com.ixtavio.vehiclemanager.engine.server.property;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 用服务码充值
 */
public abstract class AddAccountByCouponRequire {
    private static final String FUNCTION_URL = "/api/AddAccountByCoupon.aspx";

    private String userID;
    private String phone;
    private String password;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    private static String encode(String value) {
        try {
            // Every Java platform supports UTF-8, so this catch branch is not reached in practice;
            // it exists only because the checked exception must be handled.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    String uri() {
        // The parameters keep a fixed order: UserId, Phone, Password. Each value is encoded, while
        // the parameter names are written literally.
        StringBuffer buffer = new StringBuffer();
        buffer.append(FUNCTION_URL);
        buffer.append("?UserId=");
        buffer.append(encode(userID));
        buffer.append("&Phone=");
        buffer.append(encode(phone));
        buffer.append("&Password=");
        buffer.append(encode(password));

        return buffer.toString();
    }

    public abstract void onAddAccountByCoupon(boolean success, String msg);
}
