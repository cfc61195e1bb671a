// Stand-in for the Baidu panorama (street view) SDK (not available here): street view lookups. A point has street view when it lies in one of the few covered areas kept here.
package com.baidu.lbsapi.panoramaview;

import android.content.Context;

import com.baidu.lbsapi.model.BaiduPanoData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

public class PanoramaRequest {

    /** The covered areas: centre latitude and longitude (Baidu coordinates, as the app hands them), radius in metres. */
    private static final double[][] COVERED_AREAS = {
            {39.9087, 116.3975, 800}, // Tiananmen, Beijing
            {31.2397, 121.4998, 1200}, // Lujiazui, Shanghai
    };

    private PanoramaRequest() {
    }

    public static PanoramaRequest getInstance(Context context) {
        return new PanoramaRequest();
    }

    public BaiduPanoData getPanoramaInfoByLatLon(double lon, double lat) {
        for (double[] area : COVERED_AREAS) {
            if (DistanceUtil.getDistance(new LatLng(area[0], area[1]), new LatLng(lat, lon)) <= area[2]) {
                return new BaiduPanoData(true);
            }
        }
        return new BaiduPanoData(false);
    }
}
