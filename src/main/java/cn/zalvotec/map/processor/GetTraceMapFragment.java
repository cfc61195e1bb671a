/*
 * Answers map_get_trace_map_fragment with a TraceMapFragment aimed at the device in
 * map_key_selected_device, returned under map_key_trace_fragment. StartNavigation later expects
 * this same fragment back under that key.
 */
package cn.zalvotec.map.processor;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.map.ui.TraceMapFragment;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

public class GetTraceMapFragment implements IActionProcessor {
    @Override
    public String getActionName() {
        return "map_get_trace_map_fragment";
    }

    @Override
    public boolean onActionCall(CC cc) {
        TraceMapFragment traceMapFragment = new TraceMapFragment();
        Device deviceDigital = cc.getParamItem("map_key_selected_device");
        traceMapFragment.setTraceTarget(deviceDigital);
        CCResult result = CCResult.success("map_key_trace_fragment", traceMapFragment);
        CC.sendCCResult(cc.getCallId(), result);
        return false;
    }
}
