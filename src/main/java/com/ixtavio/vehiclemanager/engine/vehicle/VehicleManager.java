/*
 * Fetches vehicle lists from the server through VehicleRequest and hands them to a
 * VehicleObserver, keeping the latest nearby result in one shared list. Callers get the single
 * instance from instance(), then call getNearbyVehicles or getBikeListByManagerID with an
 * observer. Each of these builds a request object whose overridden callback forwards the result to
 * that observer. Only the nearby path refreshes the list that getVehicleInfos exposes.
 */
package com.ixtavio.vehiclemanager.engine.vehicle;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.ixtavio.vehiclemanager.engine.account.AccountManager;
import com.ixtavio.vehiclemanager.engine.location.LocationManager;
import com.ixtavio.vehiclemanager.engine.server.vehicle.GetBikeListByManagerIdRequire;
import com.ixtavio.vehiclemanager.engine.server.vehicle.GetNearbyBikeRequire;
import com.ixtavio.vehiclemanager.engine.server.vehicle.VehicleRequest;
import com.ixtavio.vehiclemanager.engine.vehicle.beans.VehicleInfo;

import java.util.ArrayList;
import java.util.List;

public class VehicleManager {

    private static VehicleManager instanceObject;
    /**
     * getVehicleInfos returns this same list object, so callers holding it see it change each time
     * a nearby result arrives.
     */
    private List<VehicleInfo> mCurrentVehicleInfos = new ArrayList<VehicleInfo>();

    private VehicleManager() {

    }

    /**
     * Creates the one instance lazily. The second null check inside the lock stops two threads
     * that both saw null from each creating an instance.
     */
    public static VehicleManager instance() {
        if (instanceObject == null) {
            synchronized (VehicleManager.class) {
                if (instanceObject == null) {
                    instanceObject = new VehicleManager();
                }
            }
        }
        return instanceObject;
    }

    public void getNearbyVehicles(LatLng position, final VehicleObserver observer) {
        GetNearbyBikeRequire require = new GetNearbyBikeRequire() {
            @Override
            public void onGetNearbyBike(List<VehicleInfo> vehicleInfos, String message) {
                // Clearing before adding replaces the contents rather than appending to them. A
                // null result leaves the list empty, while the observer still receives the null.
                mCurrentVehicleInfos.clear();
                if (vehicleInfos != null) {
                    mCurrentVehicleInfos.addAll(vehicleInfos);
                }
                observer.onGetBike(vehicleInfos, message);
            }
        };
        require.setPosition(position);
        VehicleRequest request = new VehicleRequest();
        request.getNearbyBike(require);
    }

    public void getBikeListByManagerID(final VehicleObserver observer) {
        GetBikeListByManagerIdRequire require = new GetBikeListByManagerIdRequire() {
            @Override
            public void onGetBikeListByManagerID(List<VehicleInfo> vehicleInfos, String message) {
                observer.onGetBikeByManagerID(vehicleInfos, message);
            }
        };
        // The request carries the user ID and, only when a last known location exists, that
        // location's latitude and longitude; otherwise no position is set. This path never updates
        // the cached list.
        require.setId(AccountManager.instance().getUserID());
        BDLocation location = LocationManager.instance().getLastLocation();
        if (location != null) {
            require.setPosition(new LatLng(location.getLatitude(), location.getLongitude()));
        }

        VehicleRequest request = new VehicleRequest();
        request.getBikeListByManagerID(require);
    }

    public List<VehicleInfo> getVehicleInfos() {
        return this.mCurrentVehicleInfos;
    }

}
