package cn.zalvotec.mapbase.listener;

/**
 * Callback for any touch on the map.
 */
public interface OnMapTouchListener {
    /**
     * 地图被触摸回调
     */
    void onTouch();
}
