/*
 * Fetches a vehicle by id with manager-facing fields. uri() sends the id and an optional position,
 * and parse maps the lock and battery passwords, the battery time and two positions into a
 * VehicleInfo for onGetBikeByManager. The position field is used by both steps, since parse also
 * measures the distance from it.
 */
package com.ixtavio.vehiclemanager.engine.server.vehicle;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.ixtavio.vehiclemanager.engine.vehicle.beans.VehicleInfo;
import com.ixtavio.vehiclemanager.utils.JsonHelper;

import org.json.JSONObject;

public abstract class GetBikeByManagerRequire {
    private static final String FUNCTION_URL = "/api/GetBikeByManager.aspx";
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

    String uri() {
        StringBuffer sb = new StringBuffer();
        sb.append(FUNCTION_URL);
        sb.append("?id=");
        sb.append(id);
        if (position != null) {
            sb.append("&Longitude=");
            sb.append(position.longitude);
            sb.append("&Latitude=");
            sb.append(position.latitude);
        }
        return sb.toString();
    }

    public VehicleInfo parse(JSONObject j) {
        VehicleInfo vi = new VehicleInfo();
        vi.setCurrentBattery(JsonHelper.getIntValue(j, "CurrentBattery", 0));
        vi.setDeviceNo(JsonHelper.getStringValue(j, "DeviceNo", ""));
        vi.setCondition(JsonHelper.getIntValue(j, "Condition", 0));
        // Unlike the other lookups, this reply carries the lock and battery passwords, read with
        // empty-string fallbacks.
        vi.setLockPassword(JsonHelper.getStringValue(j, "LockPassword", ""));
        vi.setBatteryPassword(JsonHelper.getStringValue(j, "BatteryPassword", ""));
        vi.setId(JsonHelper.getStringValue(j, "Id", ""));
        vi.setType(JsonHelper.getIntValue(j, "TypeId", 0));
        vi.setStatus(JsonHelper.getIntValue(j, "Status", 0));
        vi.setTypeName(JsonHelper.getStringValue(j, "TypeName", ""));
        vi.setBatteryTime(JsonHelper.getStringValue(j, "BatteryTime", ""));

        LatLng position = new LatLng(JsonHelper.getDoubleValue(j, "Latitude", 0), JsonHelper.getDoubleValue(j, "Longitude", 0));
        vi.setPosition(position);

        // PhoneLatitude and PhoneLongitude form a second point, kept apart from the vehicle's own
        // position.
        LatLng phonePosition = new LatLng(JsonHelper.getDoubleValue(j, "PhoneLatitude", 0), JsonHelper.getDoubleValue(j, "PhoneLongitude", 0));
        vi.setPhonePosition(phonePosition);

        // Distance is not read from the reply but computed locally with the map library's
        // DistanceUtil, between the request position and the vehicle. position must therefore be
        // set before parse runs.
        vi.setDistance(DistanceUtil.getDistance(this.position, vi.getPosition()));
        return vi;
    }

    public abstract void onGetBikeByManager(VehicleInfo vehicleInfo, String des);
}
