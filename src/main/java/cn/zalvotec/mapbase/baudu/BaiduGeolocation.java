/*
 * Wraps the Baidu SDK's LocationClient behind IGeolocation and acts as its own location listener.
 * initLocationClient must run first, because it creates the client that every other method calls
 * and sets continuous or one-time mode. startPosition stores the caller's LocateListener and
 * starts the client. onReceiveLocation copies each BDLocation into a LocationData and forwards it.
 * onResume, onPause and stopPosition start or stop that same client.
 */
package cn.zalvotec.mapbase.baudu;

import android.content.Context;

import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.mapbase.IGeolocation;
import cn.zalvotec.mapbase.MapFactory;
import cn.zalvotec.mapbase.listener.LocateListener;
import cn.zalvotec.mapbase.model.LocationData;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度定位
 *
 */

public class BaiduGeolocation extends BDAbstractLocationListener implements IGeolocation {
    /**
     * Stored so onResume can tell whether to restart the client after a pause.
     */
    private int mPositionType;
    private LocationClient mLocationClient = null;//定位client
    /**
     * Taken from getApplicationContext, so the client does not keep the caller's Activity.
     */
    private Context mApplicationContext; //上下文
    private LocateListener mListener;//透传监听器

    public BaiduGeolocation(Context context) {
        mApplicationContext = context.getApplicationContext();
    }

    @Override
    public void initLocationClient(int positionType) {
        mPositionType = positionType;
        LocationClientOption locationClientOption;
        // Only the first call builds the client, sets the fixed options and registers this
        // listener. Later calls reuse the client's current option and change only the scan span.
        if (mLocationClient == null) {
            mLocationClient = new LocationClient(mApplicationContext);
            locationClientOption = new LocationClientOption();
            locationClientOption.setCoorType("bd09ll");// 返回的坐标类型
            locationClientOption.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
            locationClientOption.setIsNeedAltitude(true);//可选，设置是否需要海拔信息，默认不需要，除基础定位版本
            locationClientOption.setIsNeedLocationDescribe(true);//可选，设置是否需要地址描述
            locationClientOption.setOpenGps(true);//可选，是否需要GPS优先，默认不需要
            mLocationClient.registerLocationListener(this);
        } else {
            locationClientOption = mLocationClient.getLocOption();
        }

        // A positionType other than the two constants leaves the scan span as it was. For example,
        // CONTINUOUSLY sets 20000 ms, so fixes repeat every 20 s, while ONCE sets 0 for a single
        // fix.
        switch (positionType) {
            case MapFactory.POSITION_TYPE_CONTINUOUSLY:
                locationClientOption.setScanSpan(20000);//可选，可设置定位间隔 单位ms,仅在定位模式为高速和省电时，设置非0值代表循环定位
                break;
            case MapFactory.POSITION_TYPE_ONCE:
                locationClientOption.setScanSpan(0);
                break;
        }
        // The option is set back on the client so the new scan span takes effect.
        mLocationClient.setLocOption(locationClientOption);
    }

    @Override
    public void startPosition(LocateListener listener) {
        mListener = listener;
        // Calling this while the client is running only replaces the listener; it does not restart
        // the client.
        if (!mLocationClient.isStarted()) {
            LogUtil.e("开始定位");
            mLocationClient.start(); //开始定位
        }
    }

    @Override
    public void requestLocation() {
        // If the client is stopped, for example after onPause, this starts it instead of
        // requesting a fix.
        if (mLocationClient.isStarted()) {
            mLocationClient.requestLocation();
        } else {
            mLocationClient.start();
        }
    }

    @Override
    public void onResume() {
        // One-time mode is not restarted here. After a pause it needs startPosition or
        // requestLocation again.
        if (!mLocationClient.isStarted() && mPositionType == MapFactory.POSITION_TYPE_CONTINUOUSLY) {
            mLocationClient.start();
        }
    }

    @Override
    public void onPause() {
        if (mLocationClient.isStarted()) {
            mLocationClient.stop();
        }
    }

    @Override
    public void stopPosition() {
        // Stops the client and detaches this listener, so no further fixes reach
        // onReceiveLocation.
        mLocationClient.stop();
        mLocationClient.unRegisterLocationListener(this);
    }

    /**
     * 定位监听
     *
     * @param bdLocation 定位数据
     */
    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        final double latitude = bdLocation.getLatitude();    //获取纬度信息
        final double longitude = bdLocation.getLongitude();    //获取经度信息
        final float radius = bdLocation.getRadius();    //获取定位精度，默认值为0.0f
        final String coorType = bdLocation.getCoorType();
        //获取经纬度坐标类型，以LocationClientOption中设置过的坐标类型为准
        final int errorCode = bdLocation.getLocType();
        //获取定位类型、定位错误返回码，具体信息可参照类参考中BDLocation类中的说明
        final String addrStr = bdLocation.getAddrStr();
        //获取地址信息
        final String country = bdLocation.getCountry();
        //获取国家
        final String province = bdLocation.getProvince();
        //获取省份
        final String city = bdLocation.getCity();
        //获取城市
        final String district = bdLocation.getDistrict();
        //获取区县
        final String street = bdLocation.getStreet();
        //获取街道信息

        LocationData data = new LocationData();
        // Every field is copied, even for failed fixes, because the type filter below runs after
        // the copy. locType holds getLocType, the value that filter tests.
        data.latitude = latitude;
        data.longitude = longitude;
        data.addrStr = addrStr;
        data.city = city;
        data.coorType = coorType;
        data.country = country;
        data.district = district;
        data.province = province;
        data.radius = radius;
        data.locType = errorCode;
        data.street = street;
        // Only network and GPS fixes are forwarded, and only once startPosition has set a listener.
        // Error codes and other location types are dropped silently.
        if (mListener != null && (data.locType == BDLocation.TypeNetWorkLocation || data.locType == BDLocation.TypeGpsLocation)) {
            mListener.receiveLocationData(data);
        }
    }
}
