/*
 * Pairs a school id with its display name in a plain bean with getters and setters and no other
 * logic.
 */
package com.ixtavio.vehiclemanager.engine.account.beans;

public class SchoolInfo {
    private String schoolID;
    private String schoolName;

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
}
