/*
 * Collects the editable profile fields for one user and builds the relative query path for the
 * profile update call, sending every field as a URL-encoded parameter. Subclasses handle the
 * outcome through onUpdateUserInfo. The fields match those UserInfo holds, but several go out
 * under different parameter names.
 */
package com.ixtavio.vehiclemanager.engine.server.account;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public abstract class UpdateUserInfoRequire {
    private static final String FUNCTION_URL = "/api/UpdateUser.aspx";

    /**
     * Sent as the Id parameter.
     */
    private String userID;
    /**
     * Sent as TrueName.
     */
    private String name;
    private String schoolId;
    private String schoolDate;
    private String major;
    private String classes;
    /**
     * Sent as StuNo.
     */
    private String studentNo;
    private String qq;
    /**
     * Sent as WX.
     */
    private String wechat;
    private String userAddress;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getSchoolDate() {
        return schoolDate;
    }

    public void setSchoolDate(String schoolDate) {
        this.schoolDate = schoolDate;
    }

    public String getMajor() {
        return major;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public String getClasses() {
        return classes;
    }

    public void setClasses(String classes) {
        this.classes = classes;
    }

    public String getStudentNo() {
        return studentNo;
    }

    public void setStudentNo(String studentNo) {
        this.studentNo = studentNo;
    }

    public String getQQ() {
        return qq;
    }

    public void setQQ(String qq) {
        this.qq = qq;
    }

    public String getWechat() {
        return wechat;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }

    public String getUserAddress() {
        return userAddress;
    }

    public void setUserAddress(String userAddress) {
        this.userAddress = userAddress;
    }

    /**
     * Every field is always sent, even when unset. A null becomes the text null through
     * String.valueOf, and an empty string gives an empty value such as Major=.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Parameters go out in this fixed order, each value encoded on its own. For example, an
     * address Room 3 & 4 becomes UserAddress=Room+3+%26+4, so the & cannot split the query.
     */
    String uri() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(FUNCTION_URL);
        buffer.append("?Id=");
        buffer.append(encode(userID));
        buffer.append("&TrueName=");
        buffer.append(encode(name));
        buffer.append("&SchoolId=");
        buffer.append(encode(schoolId));
        buffer.append("&SchoolDate=");
        buffer.append(encode(schoolDate));
        buffer.append("&Major=");
        buffer.append(encode(major));
        buffer.append("&Classes=");
        buffer.append(encode(classes));
        buffer.append("&StuNo=");
        buffer.append(encode(studentNo));
        buffer.append("&QQ=");
        buffer.append(encode(qq));
        buffer.append("&WX=");
        buffer.append(encode(wechat));
        buffer.append("&UserAddress=");
        buffer.append(encode(userAddress));

        return buffer.toString();
    }

    /**
     * Receives the server's success flag and message for the update.
     */
    public abstract void onUpdateUserInfo(boolean success, String msg);
}
