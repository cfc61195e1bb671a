/*
 * Calls each action of component_device synchronously through CC and checks the answer against
 * TrackerServer's device and user data: details and fence by TerId, a user's device list, an
 * address for a latitude,longitude string, and an ICCID link. It also checks the error answers for
 * an unknown TerId or user, a point with no address, an unreachable base URL and device 1004's
 * ICCID.
 */
package cn.zalvotec.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.bean.DeviceFence;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.network.RequestT;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.bj.jhwlkj.ytcl.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import trackerserver.TrackerServer;

public class ComponentDeviceTest extends AppTestBase {

    private static CCResult call(String action, String key, Object value) {
        // call blocks until the component sends its CCResult, so each test reads the data right
        // after.
        return CC.obtainBuilder("component_device").setActionName(action).addParam(key, value).build().call();
    }

    /**
     * A Device carrying only a TerId is enough for the by-TerId actions to find the device.
     */
    private static Device device(int terId) {
        Device device = new Device();
        device.TerId = terId;
        return device;
    }

    private static CCResult byTerId(String action, int terId) {
        return call(action, "map_key_selected_device", device(terId));
    }

    @Test
    public void eachActionAnswersFromTheServer() {
        Device digital = byTerId("device_get_device_digital_by_terid", 1001).getDataItem("device_key_device_digital");
        assertEquals(1001, digital.TerId);
        // BLatitude and Latitude differ, so the test can tell that each field holds its own value.
        assertEquals(39.91212, digital.BLatitude, 0);
        assertEquals(39.90443, digital.Latitude, 0);

        DeviceFence fence = byTerId("device_get_fence_by_terid", 1003).getDataItem("device_key_device_fence");
        assertEquals(1003, fence.ExtraData.terOrder.TerId);
        // BRegion comes through as the server's string, unchanged.
        assertEquals("31.2354,121.4737;800", fence.ExtraData.fence.BRegion);

        List<Device> agents = call("device_get_device_list", "user_key_user",
                new User("zhangsan", "123456", "agent", "1", "101")).getDataItem("device_key_device_list");
        // The agent account's list holds 24 devices in TrackerServer's data.
        assertEquals(24, agents.size());

        assertEquals("北京市东城区天安门广场附近1247米",
                call("device_get_address_by_latlng", "device_key_latlog", "39.90443,116.383051").getDataItem("device_key_device_address"));

        String url = CC.obtainBuilder("component_device").setActionName("device_get_iccid")
                .addParam("web_key_app_name", "车辆定位").addParam("web_key_device_id", 1002)
                .build().call().getDataItem("web_key_url");
        // getQueryParameter decodes the percent-encoded values, so the Chinese app name compares
        // equal to the one sent.
        assertEquals("89860419100000000002", Uri.parse(url).getQueryParameter("iccid"));
        assertEquals("车辆定位", Uri.parse(url).getQueryParameter("appName"));
    }

    @Test
    public void unknownTerIdOrUserAnswersAnError() {
        for (String action : new String[]{"device_get_device_digital_by_terid", "device_get_fence_by_terid"}) {
            CCResult result = byTerId(action, 9999);
            assertFalse(action, result.isSuccess());
            // Both actions give the same error message for a TerId the server does not have.
            assertEquals("设备不存在", result.getErrorMessage());
        }
        CCResult list = call("device_get_device_list", "user_key_user", new User("x", "y", "user", "3", "999"));
        assertEquals("用户不存在", list.getErrorMessage());
    }

    @Test
    public void addressAndIccidErrorPaths() {
        // 0,0 gives no address, so the action answers with a failure.
        assertFalse(call("device_get_address_by_latlng", "device_key_latlog", "0,0").isSuccess());
        String base = System.getProperty("tracker.base.url");
        // Pointing RequestT at a path the server does not serve makes the address request fail at
        // the HTTP level; the finally block restores the base so later calls reach the server
        // again.
        RequestT.init(base + "nowhere/", RuntimeEnvironment.getApplication());
        try {
            assertFalse(call("device_get_address_by_latlng", "device_key_latlog", "39.90443,116.383051").isSuccess());
        } finally {
            RequestT.init(base, RuntimeEnvironment.getApplication());
        }

        // The ICCID action answers failure for device 1004 with the normal base URL.
        assertFalse(CC.obtainBuilder("component_device").setActionName("device_get_iccid")
                .addParam("web_key_app_name", "车辆定位").addParam("web_key_device_id", 1004).build().call().isSuccess());
    }
}
