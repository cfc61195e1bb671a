/*
 * Drives the device command screen end to end under Robolectric against the in-process tracker
 * server. Each test opens the screen through a component call, reads rows by inflating them from
 * the list adapters, and clicks rows and dialog buttons. It then checks what the server's orders
 * and orderLogs tables hold. Every request follows the same pattern: act on a view, let the main
 * looper run, then poll until the activity's loading dialog is hidden, which marks the request as
 * answered. Reads and edits of server tables hold the TrackerServer class lock.
 */
package cn.zalvotec.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.order.ui.DeviceOrderActivity;

import com.billy.cc.core.component.CC;
import com.bj.jhwlkj.ytcl.AppTestBase;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import trackerserver.TrackerServer;

public class OrderModuleTest extends AppTestBase {

    /** Opens the command screen as the device sheet does, logged in as zhangsan, and waits for the list. */
    private static DeviceOrderActivity open(int terId) throws Exception {
        // These auto-login values are stored before the call; the log check in
        // switchAndSettingRowsSendTheirValues expects UserId 101 from here.
        SPUtil.putString("auto_login_account", "zhangsan");
        SPUtil.putString("auto_login_password", "123456");
        SPUtil.putString("auto_login_user_id", "101");
        Device device = new Device();
        device.TerId = terId;
        // The component call has to report success; the activity it starts is then taken by
        // nextStarted and driven by launch.
        assertTrue(CC.obtainBuilder("component_order").setActionName("order_open_order")
                .addParam("map_key_selected_device", device).build().call().isSuccess());
        DeviceOrderActivity activity = launch(nextStarted());
        // The settings list is the readiness signal because both devices opened in these tests
        // have setting rows, and the hidden loading dialog shows the first load has finished.
        waitFor(() -> list(activity, R.id.lv_setting).getCount() > 0 && !activity.mLoadingDialog.isShow());
        return activity;
    }

    private static ListView list(DeviceOrderActivity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * Each description is read from a freshly inflated row view, so rows are read without a layout
     * pass, including rows that would be off screen.
     */
    private static List<String> rows(DeviceOrderActivity activity, int id) {
        List<String> rows = new ArrayList<>();
        ListView list = list(activity, id);
        for (int i = 0; i < list.getCount(); i++) {
            rows.add(((TextView) row(activity, id, i).findViewById(R.id.tv_description)).getText().toString());
        }
        return rows;
    }

    private static View row(DeviceOrderActivity activity, int id, int position) {
        ListView list = list(activity, id);
        // Passing null as the recycled view makes the adapter build a new row each call, so a
        // clicked row view is not the one the list shows.
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Linear scan for the first order matching both TerId and OrderCode; it returns null when none
     * matches, and the callers dereference the result at once, so the order must exist.
     */
    private static JsonObject order(int terId, String code) {
        for (JsonElement e : TrackerServer.table("orders")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("TerId").getAsInt() == terId && o.get("OrderCode").getAsString().equals(code)) {
                return o;
            }
        }
        return null;
    }

    private static String serverValue(int terId, String code) {
        synchronized (TrackerServer.class) {
            return order(terId, code).get("OrderValue").getAsString();
        }
    }

    /** Clicks a dialog button and waits until the request it starts has been answered. */
    private static void confirm(DeviceOrderActivity activity, View button) {
        button.performClick();
        // Idling the main looper runs the work the click posted before polling begins.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> !activity.mLoadingDialog.isShow());
    }

    @Test
    public void commandsOpenInThreeGroupsAndRefresh() throws Exception {
        DeviceOrderActivity activity = open(1001);
        // a radio of three options and the 1072 radio (a direct order type) are settings
        assertEquals(Arrays.asList("断油断电", "震动报警"), rows(activity, R.id.lv_switch_on_off));
        assertEquals(Arrays.asList("超速报警", "上传间隔", "报警灵敏度", "工作模式"), rows(activity, R.id.lv_setting));
        assertEquals(Arrays.asList("设备状态", "查询位置", "重启设备"), rows(activity, R.id.lv_order));
        for (int id : new int[]{R.id.tv_switch_on_off, R.id.tv_setting, R.id.tv_order}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        assertEquals("设备指令", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        Dialog loading = ShadowDialog.getLatestDialog();
        assertNotNull("the loading dialog was shown", loading);
        assertFalse(loading.isShowing());
        // A setting that has no stored value shows an empty value column.
        assertEquals("", ((TextView) row(activity, R.id.lv_setting, 0).findViewById(R.id.tv_value)).getText().toString());

        synchronized (TrackerServer.class) {
            // The copy keeps the type of switch order 1011, so the new code 1012 lands in the
            // switch list; deepCopy keeps the new row from sharing its JsonObject with 1011.
            JsonObject added = order(1001, "1011").deepCopy();
            added.addProperty("OrderCode", "1012");
            added.addProperty("Description", "低电报警");
            TrackerServer.table("orders").add(added);
        }
        SwipeRefreshLayout refresh = activity.findViewById(R.id.srf_refresh);
        // setRefreshing alone does not notify the listener, so the private mListener is read by
        // reflection and fired the way a swipe would fire it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // The spinner is already off here while the reload is still running, so the next wait
        // polls for the switch list to grow from two rows to three.
        assertFalse(refresh.isRefreshing());
        waitFor(() -> list(activity, R.id.lv_switch_on_off).getCount() == 3);
        assertEquals("低电报警", rows(activity, R.id.lv_switch_on_off).get(2));
        assertEquals(4, list(activity, R.id.lv_setting).getCount());

        // Device 1002 has only setting orders, so the switch and direct-order headers are hidden.
        DeviceOrderActivity settingsOnly = open(1002);
        assertEquals(View.GONE, settingsOnly.findViewById(R.id.tv_switch_on_off).getVisibility());
        assertEquals(View.GONE, settingsOnly.findViewById(R.id.tv_order).getVisibility());
        assertEquals(View.VISIBLE, settingsOnly.findViewById(R.id.tv_setting).getVisibility());
    }

    @Test
    public void switchAndSettingRowsSendTheirValues() throws Exception {
        DeviceOrderActivity activity = open(1001);
        // A switch row sends on a radio click, with no dialog; the server stores the radio's text
        // as the value of order 1011.
        View vibration = row(activity, R.id.lv_switch_on_off, 1);
        RadioButton on = vibration.findViewById(R.id.rb_first);
        assertEquals("开启", on.getText().toString());
        on.performClick();
        waitFor(() -> !activity.mLoadingDialog.isShow());
        assertEquals("震动报警指令发送成功", ShadowToast.getTextOfLatestToast());
        assertEquals("开启", serverValue(1001, "1011"));

        // The first setting row (code 1020) opens an input dialog whose field starts empty,
        // matching the empty value shown in the list.
        row(activity, R.id.lv_setting, 0).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("超速报警", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("输入速度上限，单位km/h，0为关闭", ((TextView) dialog.findViewById(R.id.tv_help)).getText().toString());
        EditText value = dialog.findViewById(R.id.et_msg);
        assertEquals("", value.getText().toString());
        value.setText("90");
        confirm(activity, dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("90", serverValue(1001, "1020"));
        JsonObject log;
        synchronized (TrackerServer.class) {
            // The second orderLogs entry is taken as the log for this send and must carry the user
            // id stored by open.
            log = TrackerServer.table("orderLogs").get(1).getAsJsonObject();
        }
        assertEquals("101", log.get("UserId").getAsString());

        row(activity, R.id.lv_setting, 1).performClick();
        // The second setting row already has a stored value, so its dialog opens with 30 filled
        // in.
        assertEquals("30", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_msg)).getText().toString());
    }

    /** Confirms the tracking dialog after the given choice and returns the value the server stored. */
    private static String sendTracking(DeviceOrderActivity activity, int mode, int type, String number) {
        // Row 3 is the work mode order 1072; the number goes into the continuous field only when
        // the continuous type is chosen, otherwise into the deadline field.
        row(activity, R.id.lv_setting, 3).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(mode)).performClick();
        ((RadioButton) dialog.findViewById(type)).performClick();
        ((EditText) dialog.findViewById(type == R.id.rb_continue ? R.id.et_continue : R.id.et_deadline)).setText(number);
        confirm(activity, dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        return serverValue(1001, "1072");
    }

    @Test
    public void trackingModeDialogSendsModeTypeNumber() throws Exception {
        // The dialog is set up from the stored value: tracking mode, deadline type and 48.
        DeviceOrderActivity activity = open(1001);
        row(activity, R.id.lv_setting, 3).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("工作模式", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(((RadioButton) dialog.findViewById(R.id.rb_tracking)).isChecked());
        assertTrue(((RadioButton) dialog.findViewById(R.id.rb_deadline)).isChecked());
        assertFalse(((RadioButton) dialog.findViewById(R.id.rb_continue)).isChecked());
        assertEquals("48", ((EditText) dialog.findViewById(R.id.et_deadline)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_tracking).getVisibility());
        ((RadioButton) dialog.findViewById(R.id.rb_saving)).performClick();
        // Choosing saving mode hides the tracking section, but the type and number still go into
        // the value.
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_tracking).getVisibility());
        // saving mode keeps the deadline and its number as shown
        confirm(activity, dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // The value is mode,type,number with tracking 1, saving 0, deadline 1, continuous 0;
        // saving with the deadline left at 48 gives 0,1,48.
        assertEquals("0,1,48", serverValue(1001, "1072"));

        // Tracking, continuous and 120 trace to 1,0,120.
        assertEquals("1,0,120", sendTracking(activity, R.id.rb_tracking, R.id.rb_continue, "120"));
        assertEquals("1,1,24", sendTracking(activity, R.id.rb_tracking, R.id.rb_deadline, "24"));
        assertEquals("0,0,3", sendTracking(activity, R.id.rb_saving, R.id.rb_continue, "3"));
    }

    @Test
    public void directOrderReloadsAndAsksToSend() throws Exception {
        DeviceOrderActivity activity = open(1001);
        synchronized (TrackerServer.class) {
            // The server value changes after the screen loaded, so the first dialog still shows
            // the three-line status loaded at open.
            order(1001, "1032").addProperty("OrderValue", "电压:12.1V");
        }
        row(activity, R.id.lv_order, 0).performClick();
        // Direct orders use the androidx AlertDialog, while the setting dialogs use
        // android.app.AlertDialog.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("GPS:已定位\r\nGSM:信号强\r\n电压:12.6V",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("重新查询", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Opening a direct order also starts a reload; it must finish before the send is
        // confirmed.
        waitFor(() -> !activity.mLoadingDialog.isShow());
        confirm(activity, dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("设备状态指令发送成功", ShadowToast.getTextOfLatestToast());
        // After the send, the server still holds the value set above, and the reload has brought
        // it into the list.
        assertEquals("电压:12.1V", serverValue(1001, "1032"));

        // the reload brought the last value in, shown the next time the order opens
        row(activity, R.id.lv_order, 0).performClick();
        dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("电压:12.1V", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("重新查询", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        waitFor(() -> !activity.mLoadingDialog.isShow());
        // Row 2 has no value to show, so its dialog only asks to confirm: a plain button and a
        // hidden message.
        row(activity, R.id.lv_order, 2).performClick();
        dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(android.R.id.message).getVisibility());
    }
}
