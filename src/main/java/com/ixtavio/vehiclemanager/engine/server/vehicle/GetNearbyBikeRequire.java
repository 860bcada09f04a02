/*
 * Describes a query for vehicles near a point and turns each returned row into a VehicleInfo with
 * its distance from that point. VehicleRequest.getNearbyBike sends the path built by uri(), parses
 * every row object with parse, and hands the list to onGetNearbyBike. uri() reads position's
 * fields directly, so setPosition must be called first; the same stored point later serves as the
 * distance origin.
 */
package com.ixtavio.vehiclemanager.engine.server.vehicle;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;
import com.ixtavio.vehiclemanager.engine.vehicle.beans.VehicleInfo;
import com.ixtavio.vehiclemanager.utils.JsonHelper;

import java.util.List;

import org.json.JSONObject;

public abstract class GetNearbyBikeRequire {

    private static final String FUNCTION_URL = "/api/GetNearbyBike.aspx";

    private LatLng position;

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    /**
     * The point sent is position shifted back by the converter's offset. If position has longitude
     * 116.40 and converting it as GPS yields 116.41, the query carries 2*116.40-116.41 = 116.39;
     * latitude is treated the same way.
     */
    String uri() {
        // Approximate the inverse of the GPS-to-Baidu conversion by subtracting its offset once more
        LatLng gps = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(position).convert();

        StringBuffer buffer = new StringBuffer();
        buffer.append(FUNCTION_URL);
        buffer.append("?Longitude=");
        buffer.append(position.longitude * 2 - gps.longitude);
        buffer.append("&Latitude=");
        buffer.append(position.latitude * 2 - gps.latitude);
        return buffer.toString();
    }

    public VehicleInfo parse(JSONObject jsonObject) {
        VehicleInfo info = new VehicleInfo();
        info.setDeviceNo(JsonHelper.getStringValue(jsonObject, "DeviceNo", ""));
        info.setId(JsonHelper.getStringValue(jsonObject, "Id", ""));
        info.setType(JsonHelper.getIntValue(jsonObject, "TypeId", 0));
        info.setTypeName(JsonHelper.getStringValue(jsonObject, "TypeName", ""));
        info.setCurrentBattery(JsonHelper.getIntValue(jsonObject, "CurrentBattery", 0));

        LatLng position = new LatLng(JsonHelper.getDoubleValue(jsonObject, "Latitude", 0d),
                JsonHelper.getDoubleValue(jsonObject, "Longitude", 0d));
        info.setPosition(position);

        // Distance uses the unshifted stored position, not the adjusted coordinates sent in the
        // query.
        info.setDistance(DistanceUtil.getDistance(this.position, info.getPosition()));

        return info;
    }

    /**
     * Gets a list and "" on success, null with the server's msg on refusal, or null and null on a
     * network error.
     */
    public abstract void onGetNearbyBike(List<VehicleInfo> vehicleInfos, String msg);
}
