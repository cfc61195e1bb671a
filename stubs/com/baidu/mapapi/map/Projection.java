// Stand-in for the Baidu map SDK (not available here): turns points into screen pixels of the map view and back (Web Mercator, 256 px tiles).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {

    private final MapStatus mStatus;
    private final int mWidth;
    private final int mHeight;

    Projection(MapStatus status, int width, int height) {
        mStatus = status;
        mWidth = width;
        mHeight = height;
    }

    public Point toScreenLocation(LatLng latLng) {
        double scale = scale();
        return new Point((int) Math.round((worldX(latLng.longitude) - worldX(mStatus.target.longitude)) * scale + mWidth / 2.0),
                (int) Math.round((worldY(latLng.latitude) - worldY(mStatus.target.latitude)) * scale + mHeight / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        double scale = scale();
        double x = worldX(mStatus.target.longitude) + (point.x - mWidth / 2.0) / scale;
        double y = worldY(mStatus.target.latitude) + (point.y - mHeight / 2.0) / scale;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(lat, x * 360 - 180);
    }

    private double scale() {
        return 256 * Math.pow(2, mStatus.zoom);
    }

    /** Longitude as a fraction of the world's width, 0 at 180°W. */
    static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Latitude as a fraction of the world's height, 0 at the top. */
    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
