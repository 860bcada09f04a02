/*
 * Base callback class for account events. Every method does nothing, so listeners override only
 * the events they need, whether registered with AccountManager or passed to a single call.
 */
package com.ixtavio.vehiclemanager.engine.account;

public class AccountObserver {
    public void onRegister(boolean success, String error) {

    }

    public void onLogin(boolean success, String error) {

    }

    public void onLogout() {

    }

    public void onUserInfoUpdate(boolean success) {

    }

    public void onUserGravatarUpdate() {

    }

    public void onUpdatePhone(boolean success , String error){

    }
    public void onUpdatePassword(boolean success , String error){

    }
}
