// Stand-in for the Baidu map SDK (not available here): the answer of a driving route search.
package com.baidu.mapapi.search.route;

import java.util.List;

public class DrivingRouteResult {

    private final List<DrivingRouteLine> mRouteLines;

    DrivingRouteResult(List<DrivingRouteLine> routeLines) {
        mRouteLines = routeLines;
    }

    /** The routes found, or null when there is none. */
    public List<DrivingRouteLine> getRouteLines() {
        return mRouteLines;
    }
}
