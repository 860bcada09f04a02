/*
 * Holds a user's profile: ids and names, an avatar link, school, study and contact fields, and two
 * state groups. Verification has a flag and an int status; long rent has a flag, an int status and
 * a date. Every member is a plain property except isAuthening, which derives a state from the
 * verification status code. The editable profile fields match the ones UpdateUserInfoRequire
 * sends, though several go out under other names there.
 */
package com.ixtavio.vehiclemanager.engine.account.beans;

public class UserInfo {
    /**
     * One shared mutable instance: a setter called on it changes it for every reader of DEFAULT.
     * With no reset method here, its fields start as null, false or 0.
     */
    public static final UserInfo DEFAULT = new UserInfo();

    private String userID;
    private String userName;
    private String name;
    private String gravatar;
    private String schoolID;
    private String schoolName;
    private String schoolDate;
    private String major;
    private String classes;
    private String studentNo;
    /**
     * Exposed as getQQ and setQQ, so bean introspection sees the property as QQ, not qq.
     */
    private String qq;
    private String wechat;
    private String userAddress;
    private boolean authen;
    /**
     * Only the value 1 has meaning in this class, through isAuthening; other codes are stored as
     * given.
     */
    private int authenStatus;
    private boolean longRent;
    /**
     * Set independently of the longRent flag and date; nothing here keeps the three consistent.
     */
    private int longRentStatus;
    private String longRentDate;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGravatar() {
        return gravatar;
    }

    public void setGravatar(String gravatar) {
        this.gravatar = gravatar;
    }

    public String getSchoolID() {
        return schoolID;
    }

    public void setSchoolID(String schoolID) {
        this.schoolID = schoolID;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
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

    public boolean isAuthen() {
        return authen;
    }

    public void setAuthen(boolean authen) {
        this.authen = authen;
    }

    public int getAuthenStatus() {
        return authenStatus;
    }

    public void setAuthenStatus(int authenStatus) {
        this.authenStatus = authenStatus;
    }

    public boolean isLongRent() {
        return longRent;
    }

    public void setLongRent(boolean longRent) {
        this.longRent = longRent;
    }

    public int getLongRentStatus() {
        return longRentStatus;
    }

    public void setLongRentStatus(int longRentStatus) {
        this.longRentStatus = longRentStatus;
    }

    public String getLongRentDate() {
        return longRentDate;
    }

    public void setLongRentDate(String longRentDate) {
        this.longRentDate = longRentDate;
    }

    /**
     * True only when the status code equals 1, e.g. status 1 gives true while 0 or 2 give false.
     * The authen flag is not consulted.
     */
    public boolean isAuthening() {
        return authenStatus == 1;
    }
}
