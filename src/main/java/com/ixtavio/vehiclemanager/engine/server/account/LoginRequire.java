/*
 * Describes a login request. Callers set the phone number, password and an optional registration
 * ID, and uri() places them in the query string. parse() maps the login response to an
 * AccountInfo, and subclasses implement onLogin to take that account and an error message.
 */
package com.ixtavio.vehiclemanager.engine.server.account;

import android.text.TextUtils;

import com.ixtavio.vehiclemanager.engine.account.beans.AccountInfo;
import com.ixtavio.vehiclemanager.utils.JsonHelper;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public abstract class LoginRequire {
    private final static String FUNCTION_URL = "/api/Login.aspx";

    private String phoneNumber;
    private String password;
    private String registrationID;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRegistrationID(String registrationID) {
        this.registrationID = registrationID;
    }

    /**
     * Form-style UTF-8 encoding, so a password such as "p&w=1" becomes p%26w%3D1 and stays one
     * parameter.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * The phone number is sent under the key username, and the password travels in the query
     * string.
     */
    String uri() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(FUNCTION_URL);
        buffer.append("?username=");
        buffer.append(encode(phoneNumber));
        buffer.append("&password=");
        buffer.append(encode(password));
        // TextUtils.isEmpty is true for both null and "", so RegistrationID is left out unless it
        // has text. A blank ID gives /api/Login.aspx?username=...&password=... with no third key.
        if (!TextUtils.isEmpty(registrationID)) {
            buffer.append("&RegistrationID=");
            buffer.append(encode(registrationID));
        }

        return buffer.toString();
    }

    public AccountInfo parse(JSONObject jsonObject) {
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setName(JsonHelper.getStringValue(jsonObject, "TrueName", ""));
        accountInfo.setUserID(JsonHelper.getStringValue(jsonObject, "Id", ""));
        accountInfo.setUserName(JsonHelper.getStringValue(jsonObject, "UserName", ""));
        // Only UserType 1 makes a manager; 0, 2 or a missing value all give false.
        accountInfo.setManager(JsonHelper.getIntValue(jsonObject, "UserType", 0) == 1);
        accountInfo.setAuthen(JsonHelper.getBooleanValue(jsonObject, "IsAuthen", false));
        accountInfo.setAuthenStatus(JsonHelper.getIntValue(jsonObject, "AuthenStatus", 0));

        return accountInfo;
    }

    public abstract void onLogin(AccountInfo accountInfo, String errorMessage);
}
