/*
 * Handles the map_open_route component call: starts RouteActivity with the passed device under the
 * same extra key and answers the call at once with success.
 */
package cn.zalvotec.map.processor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.map.ui.RouteActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

/**
 * Opens the history route list for a device; the screen also accepts no device.
 */
public class OpenRoute implements IActionProcessor {
    @Override
    public String getActionName() {
        return "map_open_route";
    }

    @Override
    public boolean onActionCall(CC cc) {
        Context context = cc.getContext();
        Intent intent = new Intent(context, RouteActivity.class);
        Device device = cc.getParamItem("map_key_selected_device");
        intent.putExtra("map_key_selected_device", device);
        // Starting an Activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, otherwise
        // startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        // false because the result was already sent just above.
        return false;
    }
}
