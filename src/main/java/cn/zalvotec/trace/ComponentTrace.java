/*
 * Exposes the trace screen to the CC component bus under the name "component_trace". The
 * "trace_open_trace" action reads the selected device from the call parameters and starts
 * TraceActivity with it. Every call, whatever its action, is answered with a success result.
 */
package cn.zalvotec.trace;

import android.content.Context;
import android.content.Intent;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.trace.ui.TraceActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;

public class ComponentTrace implements IComponent {

    @Override
    public String getName() {
        return "component_trace";
    }

    @Override
    public boolean onCall(CC cc) {
        String actionName = cc.getActionName();
        switch (actionName) {
            case "trace_open_trace":
                Context context = cc.getContext();
                Device device = cc.getParamItem("map_key_selected_device");
                Intent traceIntent = new Intent(context, TraceActivity.class);
                traceIntent.putExtra("map_key_selected_device", device);
                // NEW_TASK lets startActivity work when the call's context is not an activity.
                traceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(traceIntent);

                break;
            default:
                break;
        }
        CC.sendCCResult(cc.getCallId(), CCResult.success());

        return false;
    }
}
