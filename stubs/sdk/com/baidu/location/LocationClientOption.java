// Stand-in for the Baidu location SDK: what a LocationClient asks for.
package com.baidu.location;

public class LocationClientOption {
    String mCoorType = "gcj02";
    int mScanSpan;
    boolean mOpenGps;

    public void setCoorType(String coorType) {
        mCoorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        mScanSpan = scanSpan;
    }

    public void setOpenGps(boolean openGps) {
        mOpenGps = openGps;
    }
}
