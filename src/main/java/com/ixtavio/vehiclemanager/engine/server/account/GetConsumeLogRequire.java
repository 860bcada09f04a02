/*
 * Describes a paged request for one user's consume log. Callers set the user ID, page index, page
 * size, sort and order, and uri() turns them into a relative query path. parse() maps one JSON
 * entry to a ConsumeInfo, and subclasses implement onGetConsumeInfo to take a list of entries, a
 * total and a message.
 */
package com.ixtavio.vehiclemanager.engine.server.account;

import com.ixtavio.vehiclemanager.engine.account.beans.ConsumeInfo;
import com.ixtavio.vehiclemanager.utils.JsonHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

public abstract class GetConsumeLogRequire {
    private final static String FUNCTION_URL = "/api/GetConsumeLog.aspx";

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

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageSize() {
        return pageSize;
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
     * Uses form-style UTF-8 percent-encoding, so a space becomes + and & becomes %26.
     * String.valueOf turns a null field into the text null, which is then sent. The catch returns
     * the raw value unencoded.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Parameters always go out in this order. With userID "42", page 1, size 20, sort
     * "CreatedDate" and order "desc", the result is
     * /api/GetConsumeLog.aspx?id=42&pageindex=1&pagesize=20&sort=CreatedDate&order=desc.
     */
    String uri() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(FUNCTION_URL);
        buffer.append("?id=");
        buffer.append(encode(userID));
        buffer.append("&pageindex=");
        // Page values are appended as plain decimals, with no range check, and stay 0 until set.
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
     * Amount and CreatedDate stay strings and are not parsed; 0 and "" are the default arguments.
     */
    public ConsumeInfo parse(JSONObject jsonObject) {
        ConsumeInfo consumeInfo = new ConsumeInfo();
        consumeInfo.setType(JsonHelper.getIntValue(jsonObject, "Type", 0));
        consumeInfo.setAmount(JsonHelper.getStringValue(jsonObject, "Amount", ""));
        consumeInfo.setDescription(JsonHelper.getStringValue(jsonObject, "Description", ""));
        consumeInfo.setCreatedDate(JsonHelper.getStringValue(jsonObject, "CreatedDate", ""));

        return consumeInfo;
    }

    public abstract void onGetConsumeInfo(List<ConsumeInfo> infoList, int total, String msg);

}
