package cn.zalvotec.mapbase.listener;

/**
 * Callback for a route search; distance is the route length in metres.
 */
public interface RoutePlanListener {
    /**
     * 路线规划结果回调
     */
    void routePlanResult(boolean isSuccess, double distance);
}
