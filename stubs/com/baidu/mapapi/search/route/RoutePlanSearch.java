// Stand-in for the Baidu map SDK (not available here): the route search service. There is no road
// data here, so a driving search answers one route between the two points it is given: north or
// south to the end's latitude, then east or west to it, with its true length; from a point to
// itself it finds no route, as the service does for a start and end too near. The answer comes on
// the main looper, as the service's does.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RoutePlanSearch {

    private OnGetRoutePlanResultListener mListener;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        mListener = listener;
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        LatLng from = option.mFrom.mLocation;
        LatLng to = option.mTo.mLocation;
        LatLng corner = new LatLng(to.latitude, from.longitude);
        List<DrivingRouteLine.DrivingStep> steps = new ArrayList<>();
        steps.add(new DrivingRouteLine.DrivingStep(Arrays.asList(from, middle(from, corner), corner)));
        steps.add(new DrivingRouteLine.DrivingStep(Arrays.asList(middle(corner, to), to)));
        int distance = (int) Math.round(DistanceUtil.getDistance(from, corner) + DistanceUtil.getDistance(corner, to));
        final DrivingRouteResult result = new DrivingRouteResult(from.latitude == to.latitude && from.longitude == to.longitude
                ? null : Collections.singletonList(new DrivingRouteLine(steps, distance)));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetDrivingRouteResult(result);
                }
            }
        });
        return true;
    }

    /** Drops the listener, so answers still on their way are not delivered. */
    public void destroy() {
        mListener = null;
    }

    private static LatLng middle(LatLng a, LatLng b) {
        return new LatLng((a.latitude + b.latitude) / 2, (a.longitude + b.longitude) / 2);
    }
}
