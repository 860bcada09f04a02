/*
 * Describes one request for the vehicles assigned to a manager and turns each returned JSON row
 * into a VehicleInfo. A caller sets the id and, optionally, its own position.
 * VehicleRequest.getBikeListByManagerID then builds the GET path from uri(), runs parse on every
 * row object, and reports the list or a failure message through onGetBikeListByManagerID. The
 * stored position serves both steps: it adds coordinates to the query and is the origin for each
 * parsed vehicle's distance.
 */
package com.ixtavio.vehiclemanager.engine.server.vehicle;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.ixtavio.vehiclemanager.engine.vehicle.beans.VehicleInfo;
import com.ixtavio.vehiclemanager.utils.JsonHelper;

import java.util.List;

import org.json.JSONObject;

public abstract class GetBikeListByManagerIdRequire {

    private static final String FUNCTION_URL = "/api/GetBikeListByManagerId.aspx";

    private String id;

    private LatLng position;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    /**
     * Coordinates are appended only when a position is set, so without one the query carries just
     * the id. StringBuffer.append writes a null id as the text null.
     */
    String uri() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(FUNCTION_URL);
        buffer.append("?id=");
        buffer.append(id);
        if (position != null) {
            buffer.append("&Longitude=");
            buffer.append(position.longitude);
            buffer.append("&Latitude=");
            buffer.append(position.latitude);
        }
        return buffer.toString();
    }

    public VehicleInfo parse(JSONObject jsonObject) {
        VehicleInfo info = new VehicleInfo();
        info.setDeviceNo(JsonHelper.getStringValue(jsonObject, "DeviceNo", ""));
        // This server-supplied Distance is overwritten below by the locally computed distance, so
        // the caller never sees it.
        info.setDistance(JsonHelper.getDoubleValue(jsonObject, "Distance", 0d));
        info.setId(JsonHelper.getStringValue(jsonObject, "Id", ""));
        info.setType(JsonHelper.getIntValue(jsonObject, "TypeId", 0));
        info.setStatus(JsonHelper.getIntValue(jsonObject, "Status", 0));
        info.setCurrentBattery(JsonHelper.getIntValue(jsonObject, "CurrentBattery", 0));
        info.setTypeName(JsonHelper.getStringValue(jsonObject, "TypeName", ""));
        info.setBatteryTime(JsonHelper.getStringValue(jsonObject, "BatteryTime", ""));
        info.setOrderTime(JsonHelper.getStringValue(jsonObject, "orderTime", ""));

        // LatLng takes latitude first, so Latitude is read before Longitude, with 0 passed as the
        // default for each.
        LatLng position = new LatLng(JsonHelper.getDoubleValue(jsonObject, "Latitude", 0d),
                JsonHelper.getDoubleValue(jsonObject, "Longitude", 0d));
        info.setPosition(position);

        // Distance runs from the position given to setPosition to the vehicle's reported location,
        // so the request's position must be set before a reply is parsed.
        info.setDistance(DistanceUtil.getDistance(this.position, info.getPosition()));

        return info;
    }

    /**
     * VehicleRequest calls this with a list (possibly empty) and "" on success, with null and the
     * server's msg when success is false, and with null and null on a network error.
     */
    public abstract void onGetBikeListByManagerID(List<VehicleInfo> vehicleInfos, String msg);
}
