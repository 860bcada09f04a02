/*
 * Per-request callbacks for photo upload, upload progress, photo submission and user info updates.
 * Each default method does nothing.
 */
package com.ixtavio.vehiclemanager.engine.account;

public class AccountRequestObserver {
    public void onUploadPhoto(String photoName, String error) {

    }

    public void onUpdateProgress(int progress) {

    }

    public void onAddUserPhoto(boolean success,String error){

    }

    public void onUpdateUserInfo(boolean success, String error) {

    }
}
