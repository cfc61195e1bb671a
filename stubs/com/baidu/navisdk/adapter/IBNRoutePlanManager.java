// Stand-in for the Baidu navigation SDK (not available here): the route planner; it reports on the handler
// 1000 (started), then 1002 (planned) and 8000 (ready to guide), or 1003 (failed).
package com.baidu.navisdk.adapter;

import android.os.Bundle;
import android.os.Handler;

import java.util.List;

public interface IBNRoutePlanManager {

    void routeplanToNavi(List<BNRoutePlanNode> nodes, int preference, Bundle options, Handler handler);
}
