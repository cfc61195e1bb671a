/*
 * Component registered under component_app that handles the app_open_main action by opening
 * MainActivity, passing along a selected Device when one is given.
 */
package com.bj.jhwlkj.ytcl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.zalvotec.base.bean.Device;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.bj.jhwlkj.ytcl.ui.MainActivity;

public class ComponentApp implements IComponent {

    @Override
    public String getName() {
        return "component_app";
    }

    @Override
    public boolean onCall(CC cc) {
        switch (cc.getActionName()) {
            case "app_open_main": {
                Context context = cc.getContext();
                Device device = (Device) cc.getParamItem("device_key_selected_device");
                Intent intent = new Intent(context, MainActivity.class);
                if (device != null) {
                    intent.putExtra("device_key_selected_device", device);
                }
                // Starting an Activity from a non-Activity context needs the new-task flag.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                CC.sendCCResult(cc.getCallId(), CCResult.success());
            }
            break;
        }
        // Returns false for every action; app_open_main has already sent its success result, and
        // other actions get no result here.
        return false;
    }
}
