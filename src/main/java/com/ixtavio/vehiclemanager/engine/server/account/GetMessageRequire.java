/*
 * Describes a paged request for one user's messages, built the same way as the consume-log
 * request. Callers fill in the ID, paging and sorting fields, and uri() turns them into a relative
 * query path. parse() maps one JSON entry to a MessageInfo, and subclasses implement
 * onGetMessageInfo to take a list, a total and a message.
 */
package com.ixtavio.vehiclemanager.engine.server.account;

import com.ixtavio.vehiclemanager.engine.account.beans.MessageInfo;
import com.ixtavio.vehiclemanager.utils.JsonHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

public abstract class GetMessageRequire {
    private static final String FUNCTION_URL = "/api/GetMessage.aspx";

    private String userID;
    private int pageIndex;
    private int pageSize;
    private String sort;
    private String order;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    /**
     * Uses form-style UTF-8 encoding, so "a b&c" becomes a+b%26c and cannot split the query. A
     * null field is sent as the literal text null.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Only the endpoint path differs from the consume-log request; the keys and their order are
     * the same. With every field unset, the result is
     * /api/GetMessage.aspx?id=null&pageindex=0&pagesize=0&sort=null&order=null.
     */
    String uri() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(FUNCTION_URL);
        buffer.append("?id=");
        buffer.append(encode(userID));
        buffer.append("&pageindex=");
        buffer.append(pageIndex);
        buffer.append("&pagesize=");
        buffer.append(pageSize);
        buffer.append("&sort=");
        buffer.append(encode(sort));
        buffer.append("&order=");
        buffer.append(encode(order));

        return buffer.toString();
    }

    /**
     * Reads Type, Message and CreatedDate, passing 0 and "" as the default arguments; the date is
     * kept as a string.
     */
    public MessageInfo parse(JSONObject jsonObject) {
        MessageInfo messageInfo = new MessageInfo();
        messageInfo.setType(JsonHelper.getIntValue(jsonObject, "Type", 0));
        messageInfo.setMessage(JsonHelper.getStringValue(jsonObject, "Message", ""));
        messageInfo.setCreatedDate(JsonHelper.getStringValue(jsonObject, "CreatedDate", ""));

        return messageInfo;
    }

    public abstract void onGetMessageInfo(List<MessageInfo> infoList, int total, String msg);
}
