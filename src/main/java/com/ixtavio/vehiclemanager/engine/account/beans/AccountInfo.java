/*
 * Holds an account's display name, user id, user name, manager flag, and a verification flag with
 * its int status code, as a plain mutable bean. It also offers a shared DEFAULT instance and a
 * method that resets every field.
 */
package com.ixtavio.vehiclemanager.engine.account.beans;

public class AccountInfo {
    /**
     * One shared mutable instance, so a setter called on it changes it for every reader of
     * DEFAULT. Its strings start as null until initialize runs.
     */
    public static final AccountInfo DEFAULT = new AccountInfo();

    private String name;
    private String userID;
    private String userName;
    private boolean manager;
    private boolean authen;
    private int authenStatus;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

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

    public boolean isManager() {
        return manager;
    }

    public void setManager(boolean manager) {
        this.manager = manager;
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

    /**
     * Strings are reset to empty rather than null, so text read after this call is never null;
     * both flags go back to false and the status to 0.
     */
    public void initialize() {
        name = "";
        userID = "";
        userName = "";
        manager = false;
        authen = false;
        authenStatus = 0;
    }
}
