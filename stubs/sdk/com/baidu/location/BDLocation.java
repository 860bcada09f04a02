// Stand-in for the Baidu location SDK: one position fix, in the coordinate type the option named.
package com.baidu.location;

public class BDLocation {
    private final double mLatitude;
    private final double mLongitude;
    private final float mDirection;
    private final float mRadius;

    BDLocation(double latitude, double longitude, float direction, float radius) {
        mLatitude = latitude;
        mLongitude = longitude;
        mDirection = direction;
        mRadius = radius;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public float getDirection() {
        return mDirection;
    }

    public float getRadius() {
        return mRadius;
    }
}
