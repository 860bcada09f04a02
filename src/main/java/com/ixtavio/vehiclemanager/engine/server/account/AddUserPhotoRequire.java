/*
 * Holds a user ID and a list of photo strings, and builds the query path for the add-photo call. A
 * subclass handles the result through onAddUserPhoto, which AccountRequest.addUserPhoto invokes.
 */
package com.ixtavio.vehiclemanager.engine.server.account;

import android.net.Uri;

import java.util.List;

public abstract class AddUserPhotoRequire {

    private static final String FUNCTION_URL = "/api/AddUserPhoto.aspx"; // 上传地址

    private String userID;              // 用户ID

    private List<String> userPhotos;    // 相片url

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public List<String> getUserPhotos() {
        return userPhotos;
    }

    public void setUserPhotos(List<String> userPhotos) {
        this.userPhotos = userPhotos;
    }

    String uri() {
        StringBuffer buffer = new StringBuffer();
        // userID is appended without encoding, so a null ID becomes the literal text null.
        buffer.append(FUNCTION_URL).append("?Id=").append(userID);

        // With no photos, the UserPhoto parameter is left out entirely.
        if (userPhotos != null && !userPhotos.isEmpty()) {
            buffer.append("&UserPhoto=");
            for (String iter : userPhotos) {
                // Each photo is URI-encoded and followed by a comma, so the value ends with a
                // trailing comma. For example, photos a and b give &UserPhoto=a,b,. Commas inside
                // an item are encoded, so the separators stay unambiguous.
                buffer.append(Uri.encode(iter) + ",");
            }
        }

        return buffer.toString();
    }

    public abstract void onAddUserPhoto(boolean isSuccess, String message);
}
