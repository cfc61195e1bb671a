// Stand-in for the Baidu navigation SDK (not available here): the turn-by-turn guide shown in an activity.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.view.View;

public interface IBNRouteGuideManager {

    /** The guide view of the last planned route. */
    View onCreate(Activity activity);

    void onDestroy();

    /** Moves the destination of the route being guided; without a guide shown it is ignored. */
    void resetEndNodeInNavi(BNRoutePlanNode endNode);
}
