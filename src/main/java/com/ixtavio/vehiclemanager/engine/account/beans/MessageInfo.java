/*
 * Carries one message: an int type code, its text and a creation date kept as a string, with
 * getters and setters only.
 */
package com.ixtavio.vehiclemanager.engine.account.beans;

public class MessageInfo {
    private int type;
    private String message;
    private String createdDate;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }
}
