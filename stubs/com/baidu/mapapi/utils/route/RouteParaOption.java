// Stand-in for the Baidu map SDK (not available here): the start and end of a route handed to the map app.
package com.baidu.mapapi.utils.route;

import com.baidu.mapapi.model.LatLng;

public class RouteParaOption {

    public enum EBusStrategyType {
        bus_recommend_way
    }

    String mStartName;
    LatLng mEndPoint;
    EBusStrategyType mBusStrategyType;

    public RouteParaOption startName(String startName) {
        mStartName = startName;
        return this;
    }

    public RouteParaOption endPoint(LatLng endPoint) {
        mEndPoint = endPoint;
        return this;
    }

    public RouteParaOption busStrategyType(EBusStrategyType type) {
        mBusStrategyType = type;
        return this;
    }
}
