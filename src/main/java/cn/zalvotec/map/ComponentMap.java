/*
 * Registers the map module with the CC component framework under the name component_map. Each call
 * is routed by its action name to the processor registered for that name. The processors are built
 * once in the constructor and keyed by their own getActionName.
 */
package cn.zalvotec.map;

import cn.zalvotec.map.processor.GetAlarmMapFragment;
import cn.zalvotec.map.processor.GetDeviceMapFragment;
import cn.zalvotec.map.processor.GetTraceMapFragment;
import cn.zalvotec.map.processor.IActionProcessor;
import cn.zalvotec.map.processor.OpenRealtime;
import cn.zalvotec.map.processor.OpenRoute;
import cn.zalvotec.map.processor.OpenTrailReplay;
import cn.zalvotec.map.processor.StartNavigation;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;

import java.util.HashMap;

/**
 * 地图组件：按action名分发给各个processor
 */
public class ComponentMap implements IComponent {

    private final HashMap<String, IActionProcessor> mProcessors = new HashMap<>();

    public ComponentMap() {
        initProcessors();
    }

    private void initProcessors() {
        add(new GetDeviceMapFragment());
        add(new GetAlarmMapFragment());
        add(new GetTraceMapFragment());
        add(new StartNavigation());
        add(new OpenRealtime());
        add(new OpenTrailReplay());
        add(new OpenRoute());
    }

    private void add(IActionProcessor processor) {
        // A later processor reporting the same action name replaces the earlier one.
        mProcessors.put(processor.getActionName(), processor);
    }

    @Override
    public String getName() {
        return "component_map";
    }

    @Override
    public boolean onCall(CC cc) {
        IActionProcessor processor = mProcessors.get(cc.getActionName());
        if (processor != null) {
            return processor.onActionCall(cc);
        }
        // An unknown action is answered at once with an error result, and false matches that
        // result having been sent here.
        CC.sendCCResult(cc.getCallId(), CCResult.error("unknown action " + cc.getActionName()));
        return false;
    }
}
