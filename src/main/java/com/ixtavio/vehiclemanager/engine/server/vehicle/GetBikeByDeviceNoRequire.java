/*
 * Looks up one vehicle by device number. uri() builds the query, parse maps the reply into a
 * VehicleInfo that includes the Bluetooth lock fields, and parseOrderID reads an order id from the
 * same reply. onGetBikeByDeviceNo receives the vehicle, the order id and a description together.
 */
package com.ixtavio.vehiclemanager.engine.server.vehicle;

import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.ixtavio.vehiclemanager.engine.vehicle.beans.VehicleInfo;
import com.ixtavio.vehiclemanager.utils.JsonHelper;

import org.json.JSONObject;

/**
 * 根据设备编号获取车辆信息
 */

public abstract class GetBikeByDeviceNoRequire {
    private static final String FUNCTION_URL = "/api/GetBikeByDeviceNo.aspx";
    private String deviceNo;
    private String userId;

    public String getDeviceNo() {
        return deviceNo;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userid) {
        userId = userid;
    }

    String uri() {
        StringBuffer sb = new StringBuffer();
        sb.append(FUNCTION_URL);
        sb.append("?DeviceNo=");
        sb.append(deviceNo);
        sb.append("&UserId=");
        // A null or empty user id is sent as 0 instead of being left blank, so the query always
        // carries a UserId value.
        if (TextUtils.isEmpty(userId)) {
            sb.append(0);
        } else {
            sb.append(userId);
        }
        return sb.toString();
    }

    /**
     * Each field is read with a fallback of 0, false or an empty string passed to JsonHelper, so a
     * sparse reply still yields a VehicleInfo.
     */
    public VehicleInfo parse(JSONObject j) {
        VehicleInfo vi = new VehicleInfo();
        vi.setCurrentBattery(JsonHelper.getIntValue(j, "CurrentBattery", 0));
        vi.setDeviceNo(JsonHelper.getStringValue(j, "DeviceNo", ""));
        vi.setCondition(JsonHelper.getIntValue(j, "Condition", 0));
        vi.setStatus(JsonHelper.getIntValue(j, "Status", 0));
        vi.setDistance(JsonHelper.getDoubleValue(j, "Distance", 0));
        vi.setId(JsonHelper.getStringValue(j, "Id", ""));
        vi.setPrice(JsonHelper.getDoubleValue(j, "Price", 0));
        vi.setTenPrice(JsonHelper.getDoubleValue(j, "TenPrice", 0));
        vi.setRunDistance(JsonHelper.getIntValue(j, "RunDistance", 0));
        vi.setType(JsonHelper.getIntValue(j, "TypeId", 0));
        vi.setTypeName(JsonHelper.getStringValue(j, "TypeName", ""));
        vi.setBicycle(JsonHelper.getBooleanValue(j, "IsBicycle", false));
        vi.setBluetoothLock(JsonHelper.getBooleanValue(j, "IsBluetoothLock", false));
        vi.setBluetoothPassword(JsonHelper.getStringValue(j, "BluetoothPassword", ""));

        // LatLng takes latitude first; when both coordinates are missing, the fallbacks give the
        // point 0,0.
        LatLng position = new LatLng(JsonHelper.getDoubleValue(j, "Latitude", 0), JsonHelper.getDoubleValue(j, "Longitude", 0));
        vi.setPosition(position);
        return vi;
    }

    public int parseOrderID(JSONObject j) {
        // -1 is the fallback when the reply carries no OrderId.
        return JsonHelper.getIntValue(j, "OrderId", -1);
    }

    public abstract void onGetBikeByDeviceNo(VehicleInfo vehicleInfo, int orderId, String des);
}
