/*
 * Checks that asking component_obd to open the OBD screen for a device starts ObdActivity, and
 * that the launched screen shows the OBD title and that device's fields. The device is first
 * fetched by terminal id through component_device, so the Device passed on already carries the
 * values the screen is expected to display.
 */
package cn.zalvotec.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.device.ui.ObdActivity;

import com.billy.cc.core.component.CC;
import com.bj.jhwlkj.ytcl.AppTestBase;

import org.junit.Test;

public class ObdTest extends AppTestBase {

    /**
     * Reads a TextView's text by id; a view of another type under that id makes the cast throw.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void obdButtonOpensTheObdScreenOfThatDevice() throws Exception {
        Device device = new Device();
        device.TerId = 1005;
        // Replaces the bare Device, which holds only TerId, with the filled Device that
        // component_device returns under device_key_device_digital.
        device = CC.obtainBuilder("component_device").setActionName("device_get_device_digital_by_terid")
                .addParam("map_key_selected_device", device).build().call().getDataItem("device_key_device_digital");
        assertTrue(CC.obtainBuilder("component_obd").setActionName("device_open_obd")
                .addParam("map_key_selected_device", device).build().call().isSuccess());
        Intent intent = nextStarted();
        assertEquals(ObdActivity.class.getName(), intent.getComponent().getClassName());

        ObdActivity activity = launch(intent);
        assertEquals("OBD", text(activity, R.id.tv_title));
        // Expected texts in the same order as ids below; the loop checks shown[i] against the view
        // with ids[i].
        String[] shown = {"车辆05", "868001000000005", "未激活", "0.0km/h", "2026-12-11 13:35:05",
                "2026-12-11 13:36:05", "9", "8", "25"};
        int[] ids = {R.id.tv_obd_name, R.id.tv_obd_imei, R.id.tv_obd_status, R.id.tv_obd_speed,
                R.id.tv_obd_locate_time, R.id.tv_obd_com_time, R.id.tv_obd_gps, R.id.tv_obd_beidou, R.id.tv_obd_gsm};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shown[i], text(activity, ids[i]));
        }
    }
}
