/*
 * Callback interface through which map code reports the zoom level once a map status change
 * finishes.
 */
package cn.zalvotec.mapbase.listener;

public interface OnMapStatusChangeListener {
    /**
     * 地图缩放改变执行完毕回调
     */
    void onMapStatusChangeFinish(float level);
}
