package cn.zalvotec.mapbase;

import cn.zalvotec.mapbase.listener.LocateListener;

/**
 * 定位接口
 *
 */

public interface IGeolocation {
    /**
     * 初始化定位
     * @param positionType (持续定位，一次定位)
     */
    void initLocationClient(int positionType);

    /**
     * 开始定位
     * @param locateListener  定位监听器
     */
    void startPosition(LocateListener locateListener);

    /**
     * 手动请求定位
     */
    void requestLocation();

    /**
     * 用于页面生命周期
     */
    void onResume();

    /**
     * 用于页面生命周期
     */
    void onPause();

    /**
     * 停止定位
     */
    void stopPosition();
}
