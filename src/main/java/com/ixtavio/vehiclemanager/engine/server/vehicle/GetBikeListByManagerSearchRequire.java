/*
 * Describes a filtered search over a manager's vehicles and converts each returned JSON row into a
 * VehicleInfo. The caller sets the id, five status flags and a position.
 * VehicleRequest.getBikeListByManagerSearch then sends the GET path from uri(), passes every row
 * object through parse, and reports the outcome through onGetBikeListByManagerSearch. The position
 * is used only locally, as the origin for each vehicle's distance, and is not part of the query.
 */
package com.ixtavio.vehiclemanager.engine.server.vehicle;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.ixtavio.vehiclemanager.engine.vehicle.beans.VehicleInfo;
import com.ixtavio.vehiclemanager.utils.JsonHelper;

import java.util.List;

import org.json.JSONObject;

public abstract class GetBikeListByManagerSearchRequire {

    private static final String FUNCTION_URL = "/api/GetBikeListByManagerSearch.aspx";

    private String id;

    /**
     * Each flag starts as false and is sent as the literal text true or false, because
     * StringBuffer.append(boolean) writes those words.
     */
    private boolean isAll;

    private boolean isNormal;

    private boolean isBattery;

    private boolean isWrong;

    private boolean isMaintain;

    /**
     * Origin for the distances computed in parse; there is no getter for it, and uri() does not
     * send it.
     */
    private LatLng position;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isAll() {
        return isAll;
    }

    public void setAll(boolean isAll) {
        this.isAll = isAll;
    }

    public boolean isNormal() {
        return isNormal;
    }

    public void setNormal(boolean normal) {
        isNormal = normal;
    }

    public boolean isBattery() {
        return isBattery;
    }

    public void setBattery(boolean battery) {
        isBattery = battery;
    }

    public boolean isWrong() {
        return isWrong;
    }

    public void setWrong(boolean wrong) {
        isWrong = wrong;
    }

    public boolean isMaintain() {
        return isMaintain;
    }

    public void setMaintain(boolean maintain) {
        isMaintain = maintain;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    /**
     * All five flags are always sent, in the order IsAll, IsBattery, IsNormal, IsWrong,
     * IsMaintain. For example, id 7 with only isAll set gives
     * /api/GetBikeListByManagerSearch.aspx?id=7&IsAll=true&IsBattery=false&IsNormal=false&IsWrong=false&IsMaintain=false.
     */
    String uri() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(FUNCTION_URL);
        buffer.append("?id=");
        buffer.append(id);
        buffer.append("&IsAll=");
        buffer.append(isAll);
        buffer.append("&IsBattery=");
        buffer.append(isBattery);
        buffer.append("&IsNormal=");
        buffer.append(isNormal);
        buffer.append("&IsWrong=");
        buffer.append(isWrong);
        buffer.append("&IsMaintain=");
        buffer.append(isMaintain);

        return buffer.toString();
    }

    public VehicleInfo parse(JSONObject jsonObject) {
        VehicleInfo info = new VehicleInfo();
        info.setCurrentBattery(JsonHelper.getIntValue(jsonObject, "CurrentBattery", 0));
        info.setDeviceNo(JsonHelper.getStringValue(jsonObject, "DeviceNo", ""));
        // Replaced a few lines below by the distance computed from this request's position.
        info.setDistance(JsonHelper.getDoubleValue(jsonObject, "Distance", 0d));
        info.setId(JsonHelper.getStringValue(jsonObject, "Id", ""));
        info.setType(JsonHelper.getIntValue(jsonObject, "TypeId", 0));
        info.setStatus(JsonHelper.getIntValue(jsonObject, "Status", 0));
        info.setTypeName(JsonHelper.getStringValue(jsonObject, "TypeName", ""));
        info.setBatteryTime(JsonHelper.getStringValue(jsonObject, "BatteryTime", ""));
        info.setOrderTime(JsonHelper.getStringValue(jsonObject, "orderTime", ""));

        // Latitude comes first in LatLng; 0 is the default passed for either coordinate.
        LatLng position = new LatLng(JsonHelper.getDoubleValue(jsonObject, "Latitude", 0d),
                JsonHelper.getDoubleValue(jsonObject, "Longitude", 0d));
        info.setPosition(position);

        // Measured from the position given to setPosition to the vehicle's reported location,
        // overriding the server Distance read above.
        info.setDistance(DistanceUtil.getDistance(this.position, info.getPosition()));

        return info;
    }

    /**
     * Receives a list and "" on success, null and the server's msg when success is false, or null
     * and null on a network error.
     */
    public abstract void onGetBikeListByManagerSearch(List<VehicleInfo> vehicleInfos, String msg);
}
