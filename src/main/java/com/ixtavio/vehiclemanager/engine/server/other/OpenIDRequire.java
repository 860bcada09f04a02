/*
 * Sends a user id together with a registration id; uri() builds the query and the outcome is
 * reported through the abstract onOpenID.
 */
package com.ixtavio.vehiclemanager.engine.server.other;

/**
 * OpenID
 */

public abstract class OpenIDRequire {
    private static final String FUNCTION_URL = "/api/OpenID.aspx";
    private String userID, registrationID;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setRegistrationID(String id) {
        this.registrationID = id;
    }

    public String getRegistrationID() {
        return registrationID;
    }

    /**
     * Neither value is encoded or checked, and a null field is appended as the text null.
     */
    String uri() {
        StringBuffer sb = new StringBuffer();
        sb.append(FUNCTION_URL);
        sb.append("?UserId=");
        sb.append(userID);
        sb.append("&RegistrationId=").append(registrationID);

        return sb.toString();
    }

    public abstract void onOpenID(boolean success, String des);
}
