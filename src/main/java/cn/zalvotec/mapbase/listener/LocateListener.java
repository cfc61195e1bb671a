package cn.zalvotec.mapbase.listener;

import cn.zalvotec.mapbase.model.LocationData;

/**
 * Callback for location fixes.
 */
public interface LocateListener {
    /**
     * 定位结果回调
     */
    void receiveLocationData(LocationData locationData);
}
