/*
 * Builds the query for logging a maintenance action on a vehicle by id, user and numeric type,
 * with an optional lock password, battery password and remark. It also declares the
 * onAddMaintainLog callback that receives the outcome.
 */
package com.ixtavio.vehiclemanager.engine.server.vehicle;

import android.text.TextUtils;

import java.net.URLEncoder;

public abstract class AddMaintainLogRequire {
    private static final String FUNCTION_URL = "/api/AddMaintainLog.aspx";

    private String id;
    private String userID;
    private int type;
    private String lockPassword, batteryPassword, remark;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLockPassword() {
        return lockPassword;
    }

    public void setLockPassword(String lockPassword) {
        this.lockPassword = lockPassword;
    }

    public String getBatteryPassword() {
        return batteryPassword;
    }

    public void setBatteryPassword(String batteryPassword) {
        this.batteryPassword = batteryPassword;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    String uri() {
        StringBuffer sb = new StringBuffer();
        sb.append(FUNCTION_URL);
        sb.append("?Id=");
        sb.append(id);
        sb.append("&UserId=").append(userID);
        // type is an int that starts at 0 when never set, so a Type value is always sent.
        sb.append("&Type=").append(type);
        // Each optional part is left out when null or empty. The passwords go in as they are, and
        // only the remark is URL-encoded. Example: Id 7, user 3, type 2, lock 1234, no battery
        // password and remark "ok" give ?Id=7&UserId=3&Type=2&LockPassword=1234&Remark=ok.
        if (!TextUtils.isEmpty(lockPassword)) {
            sb.append("&LockPassword=").append(lockPassword);
        }
        if (!TextUtils.isEmpty(batteryPassword)) {
            sb.append("&BatteryPassword=").append(batteryPassword);
        }
        if (!TextUtils.isEmpty(remark)) {
            sb.append("&Remark=").append(URLEncoder.encode(remark));
        }

        return sb.toString();
    }

    public abstract void onAddMaintainLog(boolean success, String des);
}
