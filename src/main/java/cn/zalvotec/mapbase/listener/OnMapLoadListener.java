package cn.zalvotec.mapbase.listener;

/**
 * Callback for the map becoming ready; other map calls belong after it.
 */
public interface OnMapLoadListener {
    /**
     * 地图加载完成回调
     */
    void onMapLoaded();
}
