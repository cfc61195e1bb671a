// Stand-in for the Baidu map SDK (not available here): the description of a line.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions extends OverlayOptions {

    private List<LatLng> mPoints;
    private int mColor = 0xFF000000;
    private int mWidth = 5;
    private int mZIndex;

    public PolylineOptions points(List<LatLng> points) {
        mPoints = points;
        return this;
    }

    public PolylineOptions color(int color) {
        mColor = color;
        return this;
    }

    public PolylineOptions width(int width) {
        mWidth = width;
        return this;
    }

    public PolylineOptions zIndex(int zIndex) {
        mZIndex = zIndex;
        return this;
    }

    @Override
    Overlay createOverlay() {
        if (mPoints == null || mPoints.size() < 2) {
            throw new IllegalArgumentException("a line needs two points or more");
        }
        Polyline line = new Polyline();
        line.mPoints = new ArrayList<>(mPoints);
        line.mColor = mColor;
        line.mWidth = mWidth;
        line.mZIndex = mZIndex;
        return line;
    }
}
