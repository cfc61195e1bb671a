/*
 * Handles map_open_trail_replay by starting TrailReplayActivity for the device in
 * map_key_selected_device, then reporting success.
 */
package cn.zalvotec.map.processor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.map.ui.TrailReplayActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

public class OpenTrailReplay implements IActionProcessor {
    @Override
    public String getActionName() {
        return "map_open_trail_replay";
    }

    @Override
    public boolean onActionCall(CC cc) {
        Context context = cc.getContext();
        Intent intent = new Intent(context, TrailReplayActivity.class);
        Device deviceDigital = cc.getParamItem("map_key_selected_device");
        intent.putExtra("map_key_selected_device", deviceDigital);
        // The new-task flag is needed only when the context is not an Activity, since starting
        // from a plain context requires it.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Without a device nothing is started, yet success is still reported below.
        if (deviceDigital != null) {
            context.startActivity(intent);
        }
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        return false;
    }
}
