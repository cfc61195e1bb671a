package cn.zalvotec.statistics;

import android.content.Context;
import android.content.Intent;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.statistics.ui.StatisticsActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;

/**
 * Answers calls routed to "component_statistics" by opening the riding statistics of the device
 * in "map_key_selected_device", whatever the action: the device sheet calls it without one.
 */
public class ComponentStatistics implements IComponent {

    @Override
    public String getName() {
        return "component_statistics";
    }

    @Override
    public boolean onCall(CC cc) {
        Context context = cc.getContext();
        Device device = cc.getParamItem("map_key_selected_device");
        Intent intent = new Intent(context, StatisticsActivity.class);
        intent.putExtra("map_key_selected_device", device);
        // The call's context need not be an activity, and starting an activity from one that isn't
        // needs this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        // The result was sent synchronously just above, so false tells CC to wait for no later
        // one.
        return false;
    }
}
