/*
 * Callback base for VehicleManager results with empty default bodies, so a caller overrides only
 * the callback it needs.
 */
package com.ixtavio.vehiclemanager.engine.vehicle;

import com.ixtavio.vehiclemanager.engine.vehicle.beans.VehicleInfo;

import java.util.List;

public class VehicleObserver {

    public void onGetBike(List<VehicleInfo> vehicleInfos, String message) {

    }

    public void onGetBikeByManagerID(List<VehicleInfo> vehicleInfos, String message) {

    }

}
