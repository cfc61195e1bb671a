// Stand-in for the Baidu map SDK (not available here): hands the route's end point to the phone's
// map app as a plain "geo:" view intent.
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
        Uri uri = Uri.parse("geo:" + option.mEndPoint.latitude + "," + option.mEndPoint.longitude);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    /** Releases what the open call held; the stand-in holds nothing. */
    public static void finish(Context context) {
    }
}
