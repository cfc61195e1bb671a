// Stand-in for the Baidu panorama (street view) SDK (not available here): street view lookups. There is no street view data here, so no point has street view.
package com.baidu.lbsapi.panoramaview;

import android.content.Context;

import com.baidu.lbsapi.model.BaiduPanoData;

public class PanoramaRequest {

    private PanoramaRequest() {
    }

    public static PanoramaRequest getInstance(Context context) {
        return new PanoramaRequest();
    }

    public BaiduPanoData getPanoramaInfoByLatLon(double lon, double lat) {
        return new BaiduPanoData(false);
    }
}
