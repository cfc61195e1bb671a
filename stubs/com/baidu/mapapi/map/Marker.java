// Stand-in for the Baidu map SDK (not available here): a marker on the map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {

    private static int sCount;

    private final String mId;
    LatLng mPosition;
    BitmapDescriptor mIcon;
    float mRotate;

    Marker() {
        synchronized (Marker.class) {
            mId = "marker" + (++sCount);
        }
    }

    public String getId() {
        return mId;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
    }

    public float getRotate() {
        return mRotate;
    }

    public void setRotate(float rotate) {
        mRotate = rotate;
    }
}
