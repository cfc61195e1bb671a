/*
 * Static entry points that choose the map, location and panorama implementations, plus shared
 * constants for location mode and replay speed. getMapInstance always returns a BaiduMapView. The
 * location and panorama getters return a Baidu implementation only when the locale's language code
 * contains "zh" and return null otherwise, so callers must handle null.
 */
package cn.zalvotec.mapbase;

import android.content.Context;

import cn.zalvotec.mapbase.baudu.BaiduGeolocation;
import cn.zalvotec.mapbase.baudu.BaiduMapView;
import cn.zalvotec.mapbase.baudu.BaiduPanorama;

/**
 * 工厂提供方法
 */

public class MapFactory {
    /**
     * Values passed to initLocationClient as positionType; BaiduGeolocation switches on these two.
     */
    public static final int POSITION_TYPE_CONTINUOUSLY = 0x1011; // 持续定位
    public static final int POSITION_TYPE_ONCE = 0x1012; // 一次定位

    public static final Double SPEED_SLOW = 500.0;  // 慢放
    public static final double SPEED_SUPER_SLOW = 100.0; //极慢
    public static final Double SPEED_NORMAL=5000.0;//正常速度
    public static final Double SPEED_FAST = 10000.0; // 快放

    public static IMapView getMapInstance(Context context) {
        context.getResources().getConfiguration().locale.getLanguage();
        return new BaiduMapView(context);
    }

    public static IGeolocation getGeolocationModule(Context context) {
        String language = context.getResources().getConfiguration().locale.getLanguage();

        IGeolocation geolocation = null;
        if (language.contains("zh")) {
            geolocation = new BaiduGeolocation(context);
       }
        return geolocation;
    }

    public static IPanorama getPanoramaModule(Context context) {
        String language = context.getApplicationContext().getResources().getConfiguration().locale.getLanguage();
        IPanorama panorama = null;
        if (language.contains("zh")) {
            panorama = new BaiduPanorama();
        }
        return panorama;
    }
}
