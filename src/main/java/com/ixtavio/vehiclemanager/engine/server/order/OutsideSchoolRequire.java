/*
 * Builds the OutsideSchool query from a bike id and the phone's coordinates, and reads the boolean
 * Outside flag from the reply. OrderRequest.outsideSchool calls uri(), then parse() on success,
 * then onOutsideSchool.
 */
package com.ixtavio.vehiclemanager.engine.server.order;

import com.ixtavio.vehiclemanager.utils.JsonHelper;

import org.json.JSONObject;

public abstract class OutsideSchoolRequire {

    private static final String FUNCTION_URL = "/api/OutsideSchool.aspx";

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

    public String getBikeID() {
        return bikeID;
    }

    public void setBikeID(String bikeID) {
        this.bikeID = bikeID;
    }


    /**
     * Longitude is sent before latitude: bike 5 at 116.4, 39.9 gives
     * /api/OutsideSchool.aspx?BikeID=5&PhoneLongitude=116.4&PhoneLatitude=39.9, and unset
     * coordinates go out as 0.0.
     */
    String uri() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(FUNCTION_URL);
        buffer.append("?BikeID=");
        buffer.append(bikeID);

        buffer.append("&PhoneLongitude=");
        buffer.append(this.phoneLongitude);

        buffer.append("&PhoneLatitude=");
        buffer.append(this.phoneLatitude);

        return buffer.toString();
    }

    public Boolean parse(JSONObject response) {
        return JsonHelper.getBooleanValue(response, "Outside", false);
    }


    /**
     * outside is null whenever the call failed; error then holds the server message, or null for a
     * Volley error.
     */
    public abstract void onOutsideSchool(Boolean outside, String error);
}
