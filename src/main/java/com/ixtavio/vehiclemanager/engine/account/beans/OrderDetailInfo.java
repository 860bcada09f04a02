/*
 * Extends the order record with a user name, a device number, an int type code with its display
 * name, and start and end positions as Baidu map LatLng values. It inherits Serializable from
 * OrderInfo, so these fields are written along with the parent's when an instance is serialized.
 */
package com.ixtavio.vehiclemanager.engine.account.beans;

import com.baidu.mapapi.model.LatLng;

public class OrderDetailInfo extends OrderInfo {
    private String userName;
    private String deviceNo;
    private int type;
    private String typeName;
    /**
     * Both positions are null until set, so map code reading them must check first.
     */
    private LatLng startPosition;
    private LatLng endPosition;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public LatLng getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(LatLng startPosition) {
        this.startPosition = startPosition;
    }

    public LatLng getEndPosition() {
        return endPosition;
    }

    public void setEndPosition(LatLng endPosition) {
        this.endPosition = endPosition;
    }
}
