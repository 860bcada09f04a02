/*
 * Describes a request that sets one user's Face value by user ID. uri() puts both values into the
 * query, and subclasses implement onUpdateFace to take a success flag and a message. No parse
 * method is declared here.
 */
package com.ixtavio.vehiclemanager.engine.server.account;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public abstract class UpdateFaceRequire {
    private final static String FUNCTION_URL = "/api/UpdateFace.aspx";

    private String userID;
    private String face;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Both keys are capitalised (Id, Face). Because the Face value travels in the query string,
     * its length after percent-encoding counts towards the URL length.
     */
    String uri() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(FUNCTION_URL);
        buffer.append("?Id=");
        buffer.append(encode(userID));
        buffer.append("&Face=");
        buffer.append(encode(face));

        return buffer.toString();
    }


    public abstract void onUpdateFace(boolean success, String message);
}
