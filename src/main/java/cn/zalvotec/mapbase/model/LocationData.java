/*
 * Plain data holder for a location fix: coordinates plus address, accuracy and type fields, all
 * public and mutable. It converts itself to the map library's LatLng and compares by coordinates
 * only.
 */
package cn.zalvotec.mapbase.model;

import com.baidu.mapapi.model.LatLng;

/**
 * 装载一些基本的地址信息
 */
public class LocationData {
    /**
     * 经纬度
     */
    public double latitude;
    public double longitude;
    /**
     * 获取经纬度相关（常用）的类型。
     */
    public String coorType;

    /**
     * 定位类型
     */
    public int locType;

    /**
     * 地址信息，国家码
     */
    public String country;

    /**
     * 地址信息，省
     */
    public String province;

    /**
     * 地址信息，城市码
     */
    public String city;

    /**
     * 地址信息，区县码
     */
    public String district;

    /**
     * 地址信息，街道
     */
    public String street;

    /**
     * 地址信息
     */
    public String addrStr;

    /**
     * 当前位置的一些poi信息
     */
    public String pid;

    /**
     * 定位精度
     */
    public float radius;

    public LocationData() {

    }

    public LocationData(double lat, double lng) {
        this.latitude = lat;
        this.longitude = lng;
    }

    /**
     * Overloads rather than overrides Object.equals, so collections and equals(Object) callers
     * never reach it; it compares the two doubles exactly and ignores every address field.
     */
    public boolean equals(LocationData locationData) {
        return locationData.latitude == latitude && locationData.longitude == longitude ? true : false;
    }

    /**
     * Builds a new LatLng on each call from the current coordinate fields.
     */
    public LatLng toLatLng() {
        return new LatLng(latitude, longitude);
    }
}
