/*
 * Builds the ReturnBike query from a user id, a bike id and the phone coordinates, and reads back
 * a lock password. OrderRequest.returnBike calls uri(), then parse() on success, and passes the
 * password to onReturnBike.
 */
package com.ixtavio.vehiclemanager.engine.server.order;

import com.ixtavio.vehiclemanager.utils.JsonHelper;

import org.json.JSONObject;

public abstract class ReturnBikeRequire {

    private static final String FUNCTION_URL = "/api/ReturnBike.aspx";

    private String userID;
    private String bikeID;
    private double phoneLatitude;
    private double phoneLongitude;


    public double getPhoneLongitude() {
        return phoneLongitude;
    }

    public void setPhoneLongitude(double phoneLongitude) {
        this.phoneLongitude = phoneLongitude;
    }

    public double getPhoneLatitude() {
        return phoneLatitude;
    }

    public void setPhoneLatitude(double phoneLatitude) {
        this.phoneLatitude = phoneLatitude;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getBikeID() {
        return bikeID;
    }

    public void setBikeID(String bikeID) {
        this.bikeID = bikeID;
    }


    /**
     * Falls back to an empty string when LockPassword is absent, so a null password in the
     * callback only signals failure.
     */
    public String parse(JSONObject response) {
        return JsonHelper.getStringValue(response, "LockPassword", "");
    }

    /**
     * User u1 returning bike 5 at 116.4, 39.9 gives
     * /api/ReturnBike.aspx?UserId=u1&BikeId=5&PhoneLongitude=116.4&PhoneLatitude=39.9; unset
     * coordinates go out as 0.0.
     */
    String uri() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(FUNCTION_URL);
        buffer.append("?UserId=");
        buffer.append(this.userID);

        buffer.append("&BikeId=");
        buffer.append(this.bikeID);

        buffer.append("&PhoneLongitude=");
        buffer.append(this.phoneLongitude);

        buffer.append("&PhoneLatitude=");
        buffer.append(this.phoneLatitude);

        return buffer.toString();
    }


    public abstract void onReturnBike(String lockPassword, String error);
}
