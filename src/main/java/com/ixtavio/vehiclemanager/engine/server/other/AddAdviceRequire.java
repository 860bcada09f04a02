/*
 * Carries one feedback submission. The user ID and text set through the accessors are turned by
 * uri into a relative request path with a URL-encoded query, and the subclass receives the outcome
 * through onAddAdvice.
 */
package com.ixtavio.vehiclemanager.engine.server.other;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 意见反馈
 */
public abstract class AddAdviceRequire {
    private static final String FUNCTION_URL = "/api/AddAdvice.aspx";

    private String userID;
    private String content;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    private static String encode(String value) {
        try {
            // For example, a content of "a b&c" becomes "a+b%26c", so spaces and ampersands cannot
            // split the query. A null field goes through String.valueOf and is sent as the text
            // null.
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
        buffer.append("&Content=");
        buffer.append(encode(content));

        return buffer.toString();
    }

    public abstract void onAddAdvice(boolean success, String msg);
}
