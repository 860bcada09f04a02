/*
 * Queries by user id alone and converts the reply into a populated VehicleInfo covering battery,
 * status, pricing, lock and Bluetooth details and map position. OrderRequest.trackBike calls
 * uri(), then parse() on success, then onTrackBike, and hands the Volley request back to its own
 * caller.
 */
package com.ixtavio.vehiclemanager.engine.server.order;

import com.baidu.mapapi.model.LatLng;
import com.ixtavio.vehiclemanager.engine.vehicle.beans.VehicleInfo;
import com.ixtavio.vehiclemanager.utils.JsonHelper;

import org.json.JSONObject;

public abstract class TrackBikeRequire {

    private static final String FUNCTION_URL = "/api/TrackBike.aspx";

    private String userID;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }


    /**
     * Reads each field from the top-level reply object; missing numbers become 0 or 0.0, strings
     * become empty and flags false, so a sparse reply still gives a non-null VehicleInfo.
     */
    public VehicleInfo parse(JSONObject response) {

        VehicleInfo info = new VehicleInfo();

        info.setCurrentBattery(JsonHelper.getIntValue(response, "CurrentBattery", 0));
        info.setDeviceNo(JsonHelper.getStringValue(response, "DeviceNo", ""));
        info.setCondition(JsonHelper.getIntValue(response, "Condition", 0));
        info.setStatus(JsonHelper.getIntValue(response, "Status", 0));
        // Distance and the three prices are read as doubles, while RunDistance, Condition, Status
        // and TypeId are read as ints.
        info.setDistance(JsonHelper.getDoubleValue(response, "Distance", 0.0));
        info.setType(JsonHelper.getIntValue(response, "TypeId", 0));
        info.setId(JsonHelper.getStringValue(response, "Id", ""));
        info.setPrice(JsonHelper.getDoubleValue(response, "Price", 0.0));
        info.setBeforePrice(JsonHelper.getDoubleValue(response, "BeforePrice", 0.0));
        info.setTenPrice(JsonHelper.getDoubleValue(response, "TenPrice", 0.0));
        info.setRunDistance(JsonHelper.getIntValue(response, "RunDistance", 0));
        info.setTypeName(JsonHelper.getStringValue(response, "TypeName", ""));
        info.setLockPassword(JsonHelper.getStringValue(response, "LockPassword", ""));

        info.setPowerOn(JsonHelper.getBooleanValue(response, "IsPowerOn", false));
        info.setManagerPhone(JsonHelper.getStringValue(response, "ManagerPhone", ""));
        info.setBicycle(JsonHelper.getBooleanValue(response, "IsBicycle", false));
        info.setBluetoothLock(JsonHelper.getBooleanValue(response, "IsBluetoothLock", false));
        info.setBluetoothPassword(JsonHelper.getStringValue(response, "BluetoothPassword", ""));
        // Latitude comes first in LatLng; an absent key leaves that coordinate at 0.
        LatLng pos = new LatLng(JsonHelper.getDoubleValue(response, "Latitude", 0), JsonHelper.getDoubleValue(response, "Longitude", 0));
        info.setPosition(pos);

        return info;
    }

    /**
     * For user u1 this is /api/TrackBike.aspx?UserId=u1; an unset id goes out as the text null.
     */
    String uri() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(FUNCTION_URL);
        buffer.append("?UserId=");
        buffer.append(this.userID);

        return buffer.toString();
    }

    public abstract void onTrackBike(VehicleInfo vehicleInfo, String error);
}
