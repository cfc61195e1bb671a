// Stand-in for the Baidu map SDK (not available here): one change of the map's centre or zoom, applied by BaiduMap.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {

    private final LatLng mTarget;
    private final Float mZoom;
    private final float mZoomBy;
    private final LatLngBounds mBounds;
    private final int mWidth;
    private final int mHeight;

    MapStatusUpdate(LatLng target, Float zoom, float zoomBy, LatLngBounds bounds, int width, int height) {
        mTarget = target;
        mZoom = zoom;
        mZoomBy = zoomBy;
        mBounds = bounds;
        mWidth = width;
        mHeight = height;
    }

    /** The status after this update; bounds are fitted into the given size (px) or their own. */
    MapStatus apply(MapStatus current, int width, int height) {
        if (mBounds != null) {
            if (mBounds.northeast == null) {
                return current;
            }
            int w = mWidth > 0 ? mWidth : width;
            int h = mHeight > 0 ? mHeight : height;
            double dx = Projection.worldX(mBounds.northeast.longitude) - Projection.worldX(mBounds.southwest.longitude);
            double dy = Projection.worldY(mBounds.southwest.latitude) - Projection.worldY(mBounds.northeast.latitude);
            double zoom = Math.min(dx > 0 ? log2(w / (256 * dx)) : 22, dy > 0 ? log2(h / (256 * dy)) : 22);
            return new MapStatus((float) zoom, mBounds.getCenter());
        }
        float zoom = mZoom != null ? mZoom : current.zoom + mZoomBy;
        return new MapStatus(zoom, mTarget != null ? mTarget : current.target);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
