// Stand-in for the Baidu map SDK (not available here): a circle on the map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Circle extends Overlay {

    LatLng mCenter;
    int mRadius;
    int mFillColor;
    Stroke mStroke;

    public LatLng getCenter() {
        return mCenter;
    }

    public void setCenter(LatLng center) {
        mCenter = center;
    }

    public int getRadius() {
        return mRadius;
    }

    public int getFillColor() {
        return mFillColor;
    }

    public void setFillColor(int fillColor) {
        mFillColor = fillColor;
    }

    public Stroke getStroke() {
        return mStroke;
    }
}
