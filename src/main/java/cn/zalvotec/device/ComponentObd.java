package cn.zalvotec.device;

import android.content.Context;
import android.content.Intent;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.device.ui.ObdActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;

/**
 * Answers calls routed to "component_obd": "device_open_obd" opens the OBD screen of the device in
 * "map_key_selected_device"; other actions get success and do nothing.
 */
public class ComponentObd implements IComponent {

    @Override
    public String getName() {
        return "component_obd";
    }

    @Override
    public boolean onCall(CC cc) {
        if ("device_open_obd".equals(cc.getActionName())) {
            Context context = cc.getContext();
            Device device = cc.getParamItem("map_key_selected_device");
            Intent intent = new Intent(context, ObdActivity.class);
            // Passed on as a parcelable under the same key. ObdActivity needs it to be present.
            intent.putExtra("map_key_selected_device", device);
            // Always started in a new task, because the calling context may not be an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        // Answered at once, so returning false tells CC that no later result follows.
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        return false;
    }
}
