/*
 * Handles map_start_navigation by calling startNavigation on the TraceMapFragment the caller
 * passes under map_key_trace_fragment, as GetTraceMapFragment returns it, then reports success.
 */
package cn.zalvotec.map.processor;

import cn.zalvotec.map.ui.TraceMapFragment;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

public class StartNavigation implements IActionProcessor {
    @Override
    public String getActionName() {
        return "map_start_navigation";
    }

    @Override
    public boolean onActionCall(CC cc) {
        TraceMapFragment traceMapFragment = cc.getParamItem("map_key_trace_fragment");
        traceMapFragment.startNavigation();
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        return false;
    }
}
