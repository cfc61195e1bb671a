// Stand-in for the Baidu panorama (street view) SDK (not available here): what is known about street view at a point.
package com.baidu.lbsapi.model;

public class BaiduPanoData {

    private final boolean mHasStreetPano;

    public BaiduPanoData(boolean hasStreetPano) {
        mHasStreetPano = hasStreetPano;
    }

    public boolean hasStreetPano() {
        return mHasStreetPano;
    }
}
