// Stand-in for the Baidu navigation SDK (not available here): a route point, longitude first.
package com.baidu.navisdk.adapter;

public class BNRoutePlanNode {

    final double mLongitude;
    final double mLatitude;

    /**
     * The name, description and coordinate type are not kept here; the SDK's node keeps them.
     */
    public BNRoutePlanNode(double longitude, double latitude, String name, String description, int coordinateType) {
        mLongitude = longitude;
        mLatitude = latitude;
    }

    @Override
    public String toString() {
        return mLatitude + "," + mLongitude;
    }
}
