// Stand-in for the Baidu location SDK: takes fixes from Android's LocationManager (GPS when the
// option opens it, else the network provider) every scan span on the main looper, converts them
// to the option's coordinate type ("bd09ll", "gcj02", else WGS-84) and hands them to the
// registered listeners.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final LocationManager mLocationManager;
    private final List<BDLocationListener> mListeners = new ArrayList<>();
    private LocationClientOption mOption = new LocationClientOption();

    private final LocationListener mFixListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location fix) {
            LatLng ll = new LatLng(fix.getLatitude(), fix.getLongitude());
            if ("bd09ll".equals(mOption.mCoorType)) {
                ll = CoordinateConverter.gcjToBd(CoordinateConverter.gpsToGcj(ll));
            } else if ("gcj02".equals(mOption.mCoorType)) {
                ll = CoordinateConverter.gpsToGcj(ll);
            }
            BDLocation location = new BDLocation(ll.latitude, ll.longitude, fix.getBearing(), fix.getAccuracy());
            for (BDLocationListener l : mListeners) {
                l.onReceiveLocation(location);
            }
        }
    };

    public LocationClient(Context cxt) {
        mLocationManager = (LocationManager) cxt.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void registerLocationListener(BDLocationListener l) {
        mListeners.add(l);
    }

    public void start() {
        String provider = mOption.mOpenGps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        mLocationManager.requestLocationUpdates(provider, mOption.mScanSpan, 0, mFixListener, Looper.getMainLooper());
    }

    public void stop() {
        mLocationManager.removeUpdates(mFixListener);
    }
}
