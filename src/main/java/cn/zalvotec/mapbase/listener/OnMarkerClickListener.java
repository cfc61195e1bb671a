/*
 * Callback interface receiving the object attached to a clicked marker.
 */
package cn.zalvotec.mapbase.listener;

public interface OnMarkerClickListener {
    /***
     * marker被点击回调
     * @param obj
     */
    void onMarkerClick(Object obj);
}
