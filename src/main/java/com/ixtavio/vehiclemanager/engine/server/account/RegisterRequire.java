/*
 * Describes a registration request. Callers set the phone number, password, verification code and
 * school name, plus an optional extension phone number and registration ID. uri() encodes all of
 * these into one query path, and subclasses implement onRegister to take a success flag and an
 * error message. No parse method is declared here.
 */
package com.ixtavio.vehiclemanager.engine.server.account;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public abstract class RegisterRequire {
    private final static String FUNCTION_URL = "/api/Register.aspx";

    private String phoneNumber;
    private String password;
    private String verifyCode;
    private String schoolName;
    private String extensionPhoneNumber;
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

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getExtensionPhoneNumber() {
        return extensionPhoneNumber;
    }

    public void setExtensionPhoneNumber(String extensionPhoneNumber) {
        this.extensionPhoneNumber = extensionPhoneNumber;
    }

    public void setRegistrationID(String registrationID) {
        this.registrationID = registrationID;
    }

    /**
     * Form-style UTF-8 encoding, so a school name with spaces has each space turned into +. A null
     * field becomes the text null.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * The four required keys are always sent, even when their fields are null. The phone number
     * goes under username and the code under code.
     */
    String uri() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(FUNCTION_URL);
        buffer.append("?username=");
        buffer.append(encode(phoneNumber));
        buffer.append("&password=");
        buffer.append(encode(password));
        buffer.append("&code=");
        buffer.append(encode(verifyCode));
        buffer.append("&schoolname=");
        buffer.append(encode(schoolName));
        // Each optional key is added only when TextUtils.isEmpty is false. With
        // extensionPhoneNumber "555" and no registration ID, the path ends in
        // &schoolname=...&parent=555.
        if (!TextUtils.isEmpty(extensionPhoneNumber)) {
            buffer.append("&parent=");
            buffer.append(encode(extensionPhoneNumber));
        }
        if (!TextUtils.isEmpty(registrationID)) {
            buffer.append("&RegistrationID=");
            buffer.append(encode(registrationID));
        }

        return buffer.toString();
    }

    public abstract void onRegister(boolean success, String errorMessage);
}
