/*
 * Describes a request for one user's profile, keyed by user ID. uri() puts the encoded ID into the
 * query, parse() copies a profile JSON object into a UserInfo, and subclasses implement
 * onGetUserInfo to take the result and a message.
 */
package com.ixtavio.vehiclemanager.engine.server.account;

import com.ixtavio.vehiclemanager.engine.account.beans.UserInfo;
import com.ixtavio.vehiclemanager.utils.JsonHelper;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public abstract class GetUserInfoRequire {
    private final static String FUNCTION_URL = "/api/GetUser.aspx";

    private String userID;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    /**
     * A null ID is sent as the text null; otherwise this is form-style UTF-8 encoding, with a
     * space becoming +.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * With userID "42", the result is /api/GetUser.aspx?id=42, where the key is lowercase id.
     */
    String uri() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(FUNCTION_URL);
        buffer.append("?id=");
        buffer.append(encode(userID));

        return buffer.toString();
    }

    /**
     * Several JSON keys differ from the setter names: Face goes to gravatar, TrueName to name,
     * StuNo to studentNo, WX to wechat and Id to userID. Flags default to false, statuses to 0 and
     * text fields to "". SchoolDate and LongRentDate are kept as strings.
     */
    public UserInfo parse(JSONObject jsonObject) {
        UserInfo userInfo = new UserInfo();
        userInfo.setClasses(JsonHelper.getStringValue(jsonObject, "Classes", ""));
        userInfo.setGravatar(JsonHelper.getStringValue(jsonObject, "Face", ""));
        userInfo.setMajor(JsonHelper.getStringValue(jsonObject, "Major", ""));
        userInfo.setName(JsonHelper.getStringValue(jsonObject, "TrueName", ""));
        userInfo.setQQ(JsonHelper.getStringValue(jsonObject, "QQ", ""));
        userInfo.setSchoolDate(JsonHelper.getStringValue(jsonObject, "SchoolDate", ""));
        userInfo.setSchoolName(JsonHelper.getStringValue(jsonObject, "SchoolName", ""));
        userInfo.setSchoolID(JsonHelper.getStringValue(jsonObject, "SchoolId", ""));
        userInfo.setStudentNo(JsonHelper.getStringValue(jsonObject, "StuNo", ""));
        userInfo.setUserID(JsonHelper.getStringValue(jsonObject, "Id", ""));
        userInfo.setUserName(JsonHelper.getStringValue(jsonObject, "UserName", ""));
        userInfo.setWechat(JsonHelper.getStringValue(jsonObject, "WX", ""));
        // IsAuthen and AuthenStatus are read separately, so the boolean and the status number are
        // stored independently of each other.
        userInfo.setAuthen(JsonHelper.getBooleanValue(jsonObject, "IsAuthen", false));
        userInfo.setAuthenStatus(JsonHelper.getIntValue(jsonObject, "AuthenStatus", 0));
        userInfo.setLongRent(JsonHelper.getBooleanValue(jsonObject, "IsLongRent", false));
        userInfo.setLongRentStatus(JsonHelper.getIntValue(jsonObject, "LongRentStatus", 0));
        userInfo.setLongRentDate(JsonHelper.getStringValue(jsonObject, "LongRentDate", ""));
        userInfo.setUserAddress(JsonHelper.getStringValue(jsonObject, "UserAddress", ""));


        return userInfo;
    }

    public abstract void onGetUserInfo(UserInfo userInfo, String msg);
}
