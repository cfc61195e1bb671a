/*
 * Answers map_get_device_map_fragment by building a DeviceMapFragment from the caller's
 * user_key_user and map_key_selected_device parameters and returning it under
 * map_key_device_fragment.
 */
package cn.zalvotec.map.processor;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.map.ui.DeviceMapFragment;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

public class GetDeviceMapFragment implements IActionProcessor {
    @Override
    public String getActionName() {
        return "map_get_device_map_fragment";
    }

    @Override
    public boolean onActionCall(CC cc) {
        DeviceMapFragment deviceMapFragment = new DeviceMapFragment();
        User user = cc.getParamItem("user_key_user");
        Device device = cc.getParamItem("map_key_selected_device");
        // Both values are passed on unchecked, so either may be null if the caller left it out.
        deviceMapFragment.setDeviceModeAndUser(device, user);
        CCResult result = CCResult.success("map_key_device_fragment", deviceMapFragment);
        CC.sendCCResult(cc.getCallId(), result);
        return false;
    }
}
