package cn.zalvotec.order;

import android.content.Context;
import android.content.Intent;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.order.ui.DeviceOrderActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;

/**
 * Answers calls routed to "component_order": "order_open_order" opens the command screen of the
 * device in "map_key_selected_device"; other actions get success and do nothing.
 */
public class ComponentOrder implements IComponent {

    @Override
    public String getName() {
        return "component_order";
    }

    @Override
    public boolean onCall(CC cc) {
        if ("order_open_order".equals(cc.getActionName())) {
            Context context = cc.getContext();
            Device device = cc.getParamItem("map_key_selected_device");
            Intent intent = new Intent(context, DeviceOrderActivity.class);
            intent.putExtra("map_key_selected_device", device);
            // The call's context need not be an activity, and starting an activity from one that
            // isn't needs this flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        // The result was sent synchronously just above, so false tells CC to wait for no later
        // one.
        return false;
    }
}
