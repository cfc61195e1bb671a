// Stand-in for the Baidu map SDK (not available here): hands a driving route to the phone's map app,
// as a "baidumap://map/direction" view intent with the start name and the end point.
package com.baidu.mapapi.utils.route;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class BaiduMapRoutePlan {

    /** Throws IllegalArgumentException when the option has no end point. */
    public static boolean openBaiduMapDrivingRoute(RouteParaOption option, Context context) {
        if (option.mEndPoint == null) {
            throw new IllegalArgumentException("no end point");
        }
        Uri uri = new Uri.Builder().scheme("baidumap").authority("map").path("direction")
                .appendQueryParameter("origin", option.mStartName)
                .appendQueryParameter("destination", option.mEndPoint.latitude + "," + option.mEndPoint.longitude)
                .appendQueryParameter("mode", "driving")
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    /** Releases what the open call held; the stand-in holds nothing. */
    public static void finish(Context context) {
    }
}
