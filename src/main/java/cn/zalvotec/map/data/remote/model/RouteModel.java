package cn.zalvotec.map.data.remote.model;

/**
 * One trip of a device. Times are "yyyy-MM-dd HH:mm:ss", Mileage in km; the
 * start and end points are GPS coordinates. startAdr and endAdr are filled on the client.
 */
public class RouteModel {
    public int TerId;
    public String StartTime;
    public String EndTime;
    public double Mileage;
    public double SGpsLat;
    public double SGpsLng;
    public double EGpsLat;
    public double EGpsLng;
    /**
     * Gson skips transient fields, so these two are never read from or written to JSON.
     */
    public transient String startAdr;
    public transient String endAdr;
}
