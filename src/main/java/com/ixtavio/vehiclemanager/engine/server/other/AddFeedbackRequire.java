/*
 * Carries a feedback report (a target id, a user id, three yes/no problem flags and optional free
 * text) and turns it into a GET path with a query string. OtherRequest.addFeedback reads uri() to
 * build the request and later calls onAddFeedback with the outcome, so callers fill the setters,
 * subclass for the callback and pass the instance to that method.
 */
package com.ixtavio.vehiclemanager.engine.server.other;

import android.text.TextUtils;

import java.net.URLEncoder;

/**
 * 反馈
 */

public abstract class AddFeedbackRequire {
    private static final String FUNCTION_URL = "/api/AddFeedback.aspx";

    private String id;
    private String userID;
    private boolean isNoBattery, isBikeWrong, isPasswordWrong;
    private String content;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public boolean isNoBattery() {
        return isNoBattery;
    }

    public void setNoBattery(boolean noBattery) {
        isNoBattery = noBattery;
    }

    public boolean isBikeWrong() {
        return isBikeWrong;
    }

    public void setBikeWrong(boolean bikeWrong) {
        isBikeWrong = bikeWrong;
    }

    public boolean isPasswordWrong() {
        return isPasswordWrong;
    }

    public void setPasswordWrong(boolean passwordWrong) {
        isPasswordWrong = passwordWrong;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Booleans print as true or false, and a null id or userID prints as the text null. Only
     * content is URL-encoded, and it is left out when null or empty. Example: id 5, user 9, bike
     * flag only and content "a b" give
     * ?id=5&UserId=9&NoElectric=false&BikeWrong=true&LockWrong=false&Others=a+b.
     */
    String uri() {
        StringBuffer sb = new StringBuffer();
        sb.append(FUNCTION_URL);
        sb.append("?id=");
        sb.append(id);
        sb.append("&UserId=").append(userID);
        sb.append("&NoElectric=").append(isNoBattery);
        sb.append("&BikeWrong=").append(isBikeWrong);
        sb.append("&LockWrong=").append(isPasswordWrong);
        if (!TextUtils.isEmpty(content)) {
            sb.append("&Others=").append(URLEncoder.encode(content));
        }

        return sb.toString();
    }

    public abstract void onAddFeedback(boolean success, String des);
}
