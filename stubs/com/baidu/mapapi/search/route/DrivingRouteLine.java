// Stand-in for the Baidu map SDK (not available here): one driving route: its steps and length.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class DrivingRouteLine {

    private final List<DrivingStep> mSteps;
    private final int mDistance;

    DrivingRouteLine(List<DrivingStep> steps, int distance) {
        mSteps = steps;
        mDistance = distance;
    }

    /** Length in metres. */
    public int getDistance() {
        return mDistance;
    }

    public List<DrivingStep> getAllStep() {
        return mSteps;
    }

    public static class DrivingStep {
        private final List<LatLng> mWayPoints;

        DrivingStep(List<LatLng> wayPoints) {
            mWayPoints = wayPoints;
        }

        public List<LatLng> getWayPoints() {
            return mWayPoints;
        }
    }
}
