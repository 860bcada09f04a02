/*
 * Describes a balance transfer request. The user ID, phone and amount set on it are URL-encoded
 * into a relative path by uri, and onTransAccount receives the success flag and message.
 */
package com.ixtavio.vehiclemanager.engine.server.property;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 余额转账
 */
public abstract class TransAccountRequire {
    private static final String FUNCTION_URL = "/api/TransAccount.aspx";

    private String userID;
    private String phone;
    /**
     * The amount is held as text, unlike the int amount of the order request, so it is encoded
     * with the other fields. A value such as 12.5 goes out unchanged, since digits and dots need
     * no escaping.
     */
    private String amount;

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

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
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
        buffer.append("?UserId=");
        buffer.append(encode(userID));
        buffer.append("&Phone=");
        buffer.append(encode(phone));
        buffer.append("&Amount=");
        buffer.append(encode(amount));

        return buffer.toString();
    }

    public abstract void onTransAccount(boolean success, String msg);
}
