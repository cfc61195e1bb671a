/*
 * Answers the CC action map_get_alarm_map_fragment with a new AlarmMapFragment set up from the
 * msg_key_latlog parameter, returned under map_key_alarm_fragment.
 */
package cn.zalvotec.map.processor;

import cn.zalvotec.map.ui.AlarmMapFragment;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

public class GetAlarmMapFragment implements IActionProcessor {
    @Override
    public String getActionName() {
        return "map_get_alarm_map_fragment";
    }

    @Override
    public boolean onActionCall(CC cc) {
        String latlog = cc.getParamItem("msg_key_latlog");
        // A missing or empty value sends an error result with an empty message instead of a
        // fragment.
        if (latlog != null && !latlog.isEmpty()) {
            AlarmMapFragment alarmMapFragment = new AlarmMapFragment();
            alarmMapFragment.setAlarm(latlog);
            CCResult result = CCResult.success("map_key_alarm_fragment", alarmMapFragment);
            CC.sendCCResult(cc.getCallId(), result);
        } else {
            CC.sendCCResult(cc.getCallId(), CCResult.error(""));
        }
        // Both branches have already sent their result above.
        return false;
    }
}
