/*
 * Handles map_open_realtime by starting RealtimeActivity with the selected device passed through
 * under the same extra key, then reporting success.
 */
package cn.zalvotec.map.processor;

import android.content.Context;
import android.content.Intent;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.map.ui.RealtimeActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

public class OpenRealtime implements IActionProcessor {
    @Override
    public String getActionName() {
        return "map_open_realtime";
    }

    @Override
    public boolean onActionCall(CC cc) {
        Context context = cc.getContext();
        Device deviceDigital = cc.getParamItem("map_key_selected_device");
        Intent intent = new Intent(context, RealtimeActivity.class);
        intent.putExtra("map_key_selected_device", deviceDigital);
        // Added unconditionally, so the start works even when the CC context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        return false;
    }
}
