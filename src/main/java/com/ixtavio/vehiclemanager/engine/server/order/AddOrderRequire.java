/*
 * Builds the query for an add-order call and turns a successful JSON reply into a VehicleInfo.
 * OrderRequest.addOrder calls uri() to form the URL, then parse() on a success reply, then the
 * subclass's onAddOrder with either the vehicle or an error.
 */
package com.ixtavio.vehiclemanager.engine.server.order;

import com.ixtavio.vehiclemanager.engine.vehicle.beans.VehicleInfo;
import com.ixtavio.vehiclemanager.utils.JsonHelper;

import org.json.JSONObject;

public abstract class AddOrderRequire {

    private static final String FUNCTION_URL = "/api/AddOrder.aspx";

    private String  id;
    private String  userID;
    /**
     * Boxed so that null means "not set", in which case uri() leaves the Insurance parameter out
     * entirely.
     */
    private Boolean insurance;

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

    public Boolean getInsurance() {
        return insurance;
    }

    public void setInsurance(Boolean insurance) {
        this.insurance = insurance;
    }

    /**
     * For id "7", user "u1" and insurance true this yields
     * /api/AddOrder.aspx?id=7&UserId=u1&Insurance=true; an unset id or user is appended as the
     * text null.
     */
    String uri() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(FUNCTION_URL);
        buffer.append("?id=");
        buffer.append(id);
        buffer.append("&UserId=");
        buffer.append(userID);

        if (insurance != null) {
            buffer.append("&Insurance=");
            buffer.append(insurance);
        }

        return buffer.toString();
    }

    /**
     * Each key is read with a fallback of an empty string, 0 or false, and a new VehicleInfo is
     * always returned.
     */
    public VehicleInfo parse(JSONObject response) {
        VehicleInfo info = new VehicleInfo();
        info.setDeviceNo(JsonHelper.getStringValue(response, "DeviceNo", ""));
        info.setLockPassword(JsonHelper.getStringValue(response, "LockPassword", ""));
        info.setRunDistance(JsonHelper.getIntValue(response, "RunDistance", 0));
        info.setBluetoothLock(JsonHelper.getBooleanValue(response, "IsBluetoothLock", false));
        info.setBluetoothPassword(JsonHelper.getStringValue(response, "BluetoothPassword", ""));

        return info;
    }

    public abstract void onAddOrder(VehicleInfo vehicleInfo, String error);
}
