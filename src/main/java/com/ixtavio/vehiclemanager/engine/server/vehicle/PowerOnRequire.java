/*
 * Holds a vehicle id and the desired power state; VehicleRequest.powerOn sends the path from uri()
 * and reports the outcome through onPowerOn.
 */
package com.ixtavio.vehiclemanager.engine.server.vehicle;

public abstract class PowerOnRequire {

    private static final String FUNCTION_URL = "/api/PowerOn.aspx";

    private String bikeID;

    private boolean isPowerOn;

    public String getBikeID() {
        return bikeID;
    }

    public void setBikeID(String bikeID) {
        this.bikeID = bikeID;
    }

    public boolean isPowerOn() {
        return isPowerOn;
    }

    public void setPowerOn(boolean powerOn) {
        isPowerOn = powerOn;
    }

    /**
     * IsPowerOn is sent as the text true or false, and a null bikeID appears in the query as null.
     */
    String uri() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(FUNCTION_URL);
        buffer.append("?BikeId=");
        buffer.append(bikeID);
        buffer.append("&IsPowerOn=");
        buffer.append(isPowerOn);
        return buffer.toString();
    }

    /**
     * success is false both when the server refuses, with its msg, and on a network error, with a
     * null msg.
     */
    public abstract void onPowerOn(boolean success, String msg);
}
