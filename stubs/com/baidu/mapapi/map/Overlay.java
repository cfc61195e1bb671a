// Stand-in for the Baidu map SDK (not available here): something drawn on the map (marker, circle, line).
package com.baidu.mapapi.map;

public abstract class Overlay {

    BaiduMap mMap;
    int mZIndex;

    public int getZIndex() {
        return mZIndex;
    }

    /** Takes the overlay off its map. */
    public void remove() {
        if (mMap != null) {
            mMap.removeOverlay(this);
            mMap = null;
        }
    }
}
