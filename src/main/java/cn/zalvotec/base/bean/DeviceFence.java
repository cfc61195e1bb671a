package cn.zalvotec.base.bean;

import cn.zalvotec.base.base.BaseModel;

/**
 * Reply of the fence lookup for one device: the device's order entry and its one-key fence.
 * Field names match the server's JSON keys.
 */
public class DeviceFence extends BaseModel {

    /**
     * Null when the reply has no ExtraData key, so check it before reading terOrder or fence.
     */
    public ExtraDataBean ExtraData;

    public DeviceFence() {
    }

    public static class ExtraDataBean {
        public TerOrderBean terOrder;
        /**
         * Null when the device has no fence.
         */
        public FenceBean fence;
    }

    public static class TerOrderBean {
        public int TerId;
    }

    /**
     * Example BRegion: "113.3,23.1;500" is a circle of 500 metres around lng 113.3, lat 23.1.
     */
    public static class FenceBean {
        /**
         * 0 or less means no fence.
         */
        public int FenceId;
        /**
         * Circle as "lng,lat;radiusMetres" in Baidu coordinates.
         */
        public String BRegion;
    }
}
