package cn.zalvotec.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.zalvotec.camera.ui.CaptureActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;

/**
 * Answers calls routed to "component_camera": "camera_capture" opens the scan screen, which
 * answers later with the code in "camera_key_scan_code_value", or an error when closed without one;
 * other actions get success and do nothing.
 */
public class ComponentCamera implements IComponent {

    @Override
    public String getName() {
        return "component_camera";
    }

    @Override
    public boolean onCall(CC cc) {
        // Returning true keeps the call open until CaptureActivity answers under the call id.
        // Every other action is answered at once and returns false.
        if ("camera_capture".equals(cc.getActionName())) {
            Context context = cc.getContext();
            Intent intent = new Intent(context, CaptureActivity.class);
            intent.putExtra("call_id", cc.getCallId());
            // Starting an activity from a context that is not an activity needs
            // FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        }
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        return false;
    }
}
