/*
 * Exercises the main map screen against the test tracker server. Each test seeds a login into
 * shared preferences, builds the screen through a controller kept in a field so @After can tear it
 * down, and waits on background work by idling the main looper. Helpers count device markers by
 * matching map overlays against the server's device table, fetch a device through the device
 * component, and open the screen in single-device mode through the app component. The tests cover
 * the splash auto-login path, tapping a marker and the panel's buttons, street view, menu entries
 * and logout, alarm polling, switching and adding accounts, and the flow-card page.
 */
package com.bj.jhwlkj.ytcl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.device.ui.DeviceInfoActivity;
import cn.zalvotec.device.ui.ObdActivity;
import cn.zalvotec.trace.ui.TraceActivity;
import cn.zalvotec.device.ui.DeviceListActivity;
import cn.zalvotec.map.ui.RealtimeActivity;
import cn.zalvotec.map.ui.TrailReplayActivity;
import cn.zalvotec.msg.data.local.entity.Alarm;
import cn.zalvotec.msg.service.AlarmPollingService;
import cn.zalvotec.msg.ui.MessageActivity;
import cn.zalvotec.msg.ui.MessageSettingActivity;
import cn.zalvotec.order.ui.DeviceOrderActivity;
import cn.zalvotec.statistics.ui.StatisticsActivity;
import cn.zalvotec.user.UserGlobal;
import cn.zalvotec.user.data.local.UserDatabase;
import cn.zalvotec.user.data.local.entiry.UserBean;
import cn.zalvotec.user.ui.AddAccountAtivity;
import cn.zalvotec.user.ui.LoginActivity;
import cn.zalvotec.user.ui.ModifyPSWActivity;
import cn.zalvotec.web.LiuLiangKaActivity;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.billy.cc.core.component.CC;
import com.bj.jhwlkj.ytcl.ui.AboutActivity;
import com.bj.jhwlkj.ytcl.ui.MainActivity;
import com.bj.jhwlkj.ytcl.ui.SplashActivity;
import com.bj.jhwlkj.ytcl.widget.LocationDititalDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import trackerserver.TrackerServer;

public class MainActivityTest extends AppTestBase {

    /**
     * Set by open; JUnit makes a new instance for each test, so it is null in any test that never
     * opened the screen.
     */
    private ActivityController<MainActivity> mMain;

    /** A fresh app start for the map SDK, which keeps its context in a static. */
    @Before
    public void freshMapSdk() throws Exception {
        forgetMapSdkContext();
    }

    @After
    public void closeMain() throws Exception {
        // Pending component calls answer first, while the activity is still alive, and only then
        // is it destroyed.
        finishComponentCalls();
        if (mMain != null) {
            mMain.pause().stop().destroy();
        }
    }

    /**
     * Stores the five auto-login values under the keys the splash and main screen read.
     */
    private static void saveLogin(String account, String password, String role, String agentId, String userId) {
        SPUtil.putString("auto_login_account", account);
        SPUtil.putString("auto_login_password", password);
        SPUtil.putString("auto_login_role", role);
        SPUtil.putString("auto_login_agent_id", agentId);
        SPUtil.putString("auto_login_user_id", userId);
    }

    private static void zhangsan() {
        // Agent account: its map shows 24 device markers, against 3 for the user account lisi.
        saveLogin("zhangsan", "123456", "agent", "1", "101");
    }

    private MainActivity open(Intent intent) {
        // setup runs create, start and resume; the idle then runs work the screen posted to the
        // main looper.
        mMain = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return mMain.get();
    }

    private static MapView mapView(MainActivity main) {
        Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.fl_container_map);
        // The map view is expected as the first child of the map fragment's container; any other
        // child there makes the cast throw.
        return (MapView) ((ViewGroup) fragment.getView().findViewById(R.id.rl_map_container)).getChildAt(0);
    }

    /** Markers standing where a device of the server stands. */
    private static int deviceMarkers(MainActivity main) {
        // Counts pairs of a marker with z-index 1 and a server device at exactly the same
        // coordinates. Exact double equality means marker positions must carry the server's
        // numbers unchanged, and two devices at one spot would count one marker twice. For
        // zhangsan this gives 24.
        int n = 0;
        for (Overlay overlay : mapView(main).getMap().getOverlays()) {
            for (JsonElement e : TrackerServer.table("devices")) {
                JsonObject d = e.getAsJsonObject();
                // Z-index 1 marks device markers; the selected marker uses 2, as the panel-close
                // check relies on.
                if (overlay instanceof Marker && overlay.getZIndex() == 1
                        && d.get("BLatitude").getAsDouble() == ((Marker) overlay).getPosition().latitude
                        && d.get("BLongitude").getAsDouble() == ((Marker) overlay).getPosition().longitude) {
                    n++;
                }
            }
        }
        return n;
    }

    private static String text(android.app.Activity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static Device device(int terId) {
        Device device = new Device();
        device.TerId = terId;
        // Asks the device component synchronously for the server's details of the device with this
        // terId and returns the item stored under "device_key_device_digital".
        return CC.obtainBuilder("component_device").setActionName("device_get_device_digital_by_terid")
                .addParam("map_key_selected_device", device).build().call().getDataItem("device_key_device_digital");
    }

    /** Opens the main screen as a device chosen in the device list does: one device, its panel up. */
    private MainActivity openSingle(int terId) throws Exception {
        // The app component starts the main screen with an intent; the screen is built from that
        // recorded intent.
        CC.obtainBuilder("component_app").setActionName("app_open_main")
                .addParam("device_key_selected_device", device(terId)).build().call();
        MainActivity main = open(nextStarted());
        // The address fills in only after a background lookup, so the helper waits for both the
        // panel and a non-empty address.
        waitFor(() -> main.findViewById(R.id.ll_device_panel).isShown() && text(main, R.id.tv_device_address).length() > 0);
        return main;
    }

    private static void clickSheet(MainActivity main, String tag) {
        // Buttons are found by tag; an unknown tag gives null and the click throws.
        main.findViewById(R.id.ll_panel_buttons).findViewWithTag(tag).performClick();
    }

    @Test
    public void savedLoginAtSplashOpensMainWithTheUsersDeviceMap() throws Exception {
        // Cleared so that the last wait proves the splash's login filled them in again.
        UserGlobal.account = null;
        UserGlobal.password = null;
        // Skips the guide so the splash goes to login handling.
        SPUtil.putBoolean("is_first_run", false);
        saveLogin("lisi", "654321", "user", "3", "102");
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        MainActivity main = open(nextStarted());
        // lisi collects 1003, 1010 and 1017
        waitFor(() -> deviceMarkers(main) == 3);
        // The main screen starts the alarm polling service.
        assertEquals(AlarmPollingService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // The alarm-type setting is stored under a key ending in the account name.
        waitFor(() -> !SPUtil.getString("MSG_WARN_TYPElisi", "").isEmpty());
        // the saved login is refreshed, so a password change knows the current password
        waitFor(() -> "lisi".equals(UserGlobal.account) && "654321".equals(UserGlobal.password));
    }

    @Test
    public void selectingADeviceShowsItsPanelWithDetailsAndScreens() {
        zhangsan();
        MainActivity main = open(new Intent());
        // All 24 of zhangsan's devices are drawn before a tap can hit one.
        waitFor(() -> deviceMarkers(main) == 24);
        BaiduMap map = mapView(main).getMap();
        // The position of device 1001; zoom 19 spreads the markers so the tap at its screen point
        // hits only that one.
        LatLng at = new LatLng(39.91212, 116.395679);
        map.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(at, 19));
        Point p = map.getProjection().toScreenLocation(at);
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same time and point make a tap on the map.
        mapView(main).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        mapView(main).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, p.x, p.y, 0));
        assertTrue(main.findViewById(R.id.ll_device_panel).isShown());
        assertEquals("车辆01", text(main, R.id.tv_terName));
        assertEquals("停车", text(main, R.id.tv_device_state));
        waitFor(() -> text(main, R.id.tv_device_address).startsWith("北京市东城区天安门广场附近"));
        // The OBD button is hidden for this device here but visible in single-device mode.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.ll_panel_buttons).findViewWithTag("obd_obd").getVisibility());

        main.findViewById(R.id.tv_location_details).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        assertTrue(details instanceof LocationDititalDialog && details.isShowing());
        assertEquals("2026-12-11 09:07", ((TextView) details.findViewById(R.id.tv_location_details_location_time)).getText().toString());
        details.findViewById(R.id.iv_close).performClick();
        assertFalse(details.isShowing());

        // Each tag's button starts the matching screen with device 1001 in the extras; a one-slot
        // array carries the intent out of the lambda.
        String[] tags = {"current_playback", "playback", "goto_tracking", "device_info", "obd_obd"};
        Class<?>[] screens = {RealtimeActivity.class, TrailReplayActivity.class, TraceActivity.class,
                DeviceInfoActivity.class, ObdActivity.class};
        for (int i = 0; i < tags.length; i++) {
            clickSheet(main, tags[i]);
            Intent[] started = new Intent[1];
            waitFor(() -> (started[0] = nextStarted()) != null);
            assertEquals(screens[i].getName(), started[0].getComponent().getClassName());
            assertEquals(1001, ((Device) started[0].getParcelableExtra("map_key_selected_device")).TerId);
        }
        // These two buttons start their screens without waiting on background work.
        clickSheet(main, "cycling_statistics");
        Intent statistics = nextStarted();
        assertEquals(StatisticsActivity.class.getName(), statistics.getComponent().getClassName());
        assertEquals(1001, ((Device) statistics.getParcelableExtra("map_key_selected_device")).TerId);
        clickSheet(main, "order_text");
        assertEquals(DeviceOrderActivity.class.getName(), nextStarted().getComponent().getClassName());

        main.findViewById(R.id.tv_close_panel).performClick();
        assertFalse(main.findViewById(R.id.ll_device_panel).isShown());
        // Closing the panel also removes the selected marker with z-index 2.
        for (Overlay overlay : map.getOverlays()) {
            assertFalse("the selected marker is gone", overlay instanceof Marker && overlay.getZIndex() == 2);
        }
    }

    @Test
    public void deviceChosenInTheListOpensMainInSingleDeviceMode() throws Exception {
        zhangsan();
        MainActivity main = openSingle(1005);
        assertEquals("车辆05", text(main, R.id.tv_terName));
        // The street-view button shows in single-device mode.
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_panorama).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_panel_buttons).findViewWithTag("obd_obd").getVisibility());
    }

    @Test
    public void streetViewShowsTheDevicesPlaceAndASecondTapHidesIt() throws Exception {
        zhangsan();
        MainActivity main = openSingle(1001);
        ViewGroup container = main.findViewById(R.id.rl_panorama_container);
        // The first tap shows the top container; the added view's first TextView holds longitude
        // then latitude of device 1001.
        main.findViewById(R.id.rl_panorama).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_top_container).getVisibility());
        TextView place = (TextView) ((ViewGroup) container.getChildAt(0)).getChildAt(0);
        assertEquals("116.395679,39.91212", place.getText().toString());
        // A second tap removes the view and hides the container again.
        main.findViewById(R.id.rl_panorama).performClick();
        assertEquals(0, container.getChildCount());
        assertEquals(View.GONE, main.findViewById(R.id.rl_top_container).getVisibility());
    }

    @Test
    public void menuEntriesReachTheirScreensAndLogoutClearsTheLogin() {
        zhangsan();
        MainActivity main = open(new Intent());
        main.findViewById(R.id.tv_main_menu).performClick();
        assertTrue(main.findViewById(R.id.ll_main_menu).isShown());
        main.findViewById(R.id.tv_main_message).performClick();
        // Choosing an entry also closes the menu.
        assertFalse(main.findViewById(R.id.ll_main_menu).isShown());
        assertEquals(MessageActivity.class.getName(), nextStarted().getComponent().getClassName());

        // After the loop, started holds the password screen's intent, which is used just below.
        int[] entries = {R.id.tv_main_message_setting, R.id.tv_main_device_list, R.id.tv_main_about, R.id.tv_main_modify_psw};
        Class<?>[] screens = {MessageSettingActivity.class, DeviceListActivity.class, AboutActivity.class, ModifyPSWActivity.class};
        Intent[] started = new Intent[1];
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            waitFor(() -> (started[0] = nextStarted()) != null);
            assertEquals(screens[i].getName(), started[0].getComponent().getClassName());
        }
        // the password screen answers the main screen's call when it closes
        Robolectric.buildActivity(ModifyPSWActivity.class, started[0]).setup().destroy();

        // A default of "x" shows the saved account and password were overwritten with empty
        // strings, not just missing.
        main.findViewById(R.id.tv_main_logout).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("", SPUtil.getString("auto_login_account", "x"));
        assertEquals("", SPUtil.getString("auto_login_password", "x"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void alarmsThatAPollAnnouncedAreInTheListWhenItOpens() throws Exception {
        zhangsan();
        // Sets the poll start for user 101 under a key of the user id followed by
        // "refresh_start_time", so the server's later alarms count as new.
        SPUtil.putLong("101refresh_start_time", MessageActivity.convertTimeToLong("2026-12-11 12:00:00"));
        MainActivity main = open(new Intent());
        // The service the main screen started is built by hand and given one start command with
        // start id 1.
        ServiceController<AlarmPollingService> polling = Robolectric.buildService(AlarmPollingService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            // Notification id 1 is posted once a poll announces alarms.
            waitFor(() -> shadowOf(notifications).getNotification(1) != null);
        } finally {
            // After destroy, notifyAll wakes any thread waiting on the service object's monitor.
            polling.destroy();
            synchronized (polling.get()) {
                polling.get().notifyAll();
            }
        }
        // Runs the callbacks the poll posted before the list is opened.
        shadowOf(Looper.getMainLooper()).idle();

        main.findViewById(R.id.tv_main_message).performClick();
        MessageActivity list = launch(nextStarted());
        ListView alarms = list.findViewById(R.id.lv_details);
        // The list holds both announced alarms in id order, and the second is still unread.
        waitFor(() -> alarms.getAdapter().getCount() == 2);
        assertEquals(5001, ((Alarm) alarms.getAdapter().getItem(0)).AlarmId);
        assertEquals(5002, ((Alarm) alarms.getAdapter().getItem(1)).AlarmId);
        assertFalse(((Alarm) alarms.getAdapter().getItem(1)).IsRead);
    }

    @Test
    public void switchingAccountLogsInThePickedOneAndAddingReturnsToMain() throws Exception {
        // Stores lisi as a second account, so the switch dialog has one entry to pick.
        UserDatabase.getInstance(RuntimeEnvironment.getApplication()).insertUser(new UserBean("lisi", "654321", "102", "user"));
        zhangsan();
        MainActivity main = open(new Intent());
        waitFor(() -> deviceMarkers(main) == 24);

        main.findViewById(R.id.tv_main_change_user).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView accounts = dialog.findViewById(R.id.lv_more_device_account);
        waitFor(() -> accounts.getAdapter().getCount() == 1);
        // Picking lisi saves lisi's login, closes the dialog and redraws the map with 3 markers.
        accounts.performItemClick(null, 0, 0);
        waitFor(() -> !dialog.isShowing());
        assertEquals("lisi", SPUtil.getString("auto_login_account", ""));
        assertEquals("102", SPUtil.getString("auto_login_user_id", ""));
        waitFor(() -> deviceMarkers(main) == 3);
        waitFor(() -> !SPUtil.getString("MSG_WARN_TYPElisi", "").isEmpty());

        main.findViewById(R.id.tv_main_change_user).performClick();
        // The add button in the switch dialog starts the add-account screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.more_device_add_account).performClick();
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = nextStarted()) != null);
        assertEquals(AddAccountAtivity.class.getName(), started[0].getComponent().getClassName());
        ActivityController<AddAccountAtivity> add = Robolectric.buildActivity(AddAccountAtivity.class, started[0]).setup();
        ((EditText) add.get().findViewById(R.id.et_add_account)).setText("zhangsan");
        ((EditText) add.get().findViewById(R.id.et_add_psw)).setText("123456");
        add.get().findViewById(R.id.btn_confirm).performClick();
        // Confirming logs zhangsan in and finishes the screen; destroying it next closes it fully,
        // as the system would.
        waitFor(add.get()::isFinishing);
        add.pause().stop().destroy();
        waitFor(() -> deviceMarkers(main) == 24);
        assertEquals("zhangsan", SPUtil.getString("auto_login_account", ""));
        // No new activity: the existing main screen is reused.
        assertNull(nextStarted());
        // the map is fitted to the new account's devices, not left on lisi's
        LatLngBounds.Builder devices = new LatLngBounds.Builder();
        // Bounds over every server device; the map's center must match their center within 1e-6
        // degrees.
        for (JsonElement e : TrackerServer.table("devices")) {
            JsonObject d = e.getAsJsonObject();
            devices.include(new LatLng(d.get("BLatitude").getAsDouble(), d.get("BLongitude").getAsDouble()));
        }
        LatLng target = mapView(main).getMap().getMapStatus().target;
        assertEquals(devices.build().getCenter().latitude, target.latitude, 1e-6);
        assertEquals(devices.build().getCenter().longitude, target.longitude, 1e-6);
    }

    @Test
    public void flowCardOpensTheCardPageOrToastsWithoutIccid() throws Exception {
        zhangsan();
        MainActivity main = openSingle(1001);
        clickSheet(main, "flow_card");
        // The loading dialog shows while the card data is fetched and is gone once the card page
        // has been started.
        assertTrue(main.mLoadingDialog.isShow());
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = nextStarted()) != null);
        assertFalse(main.mLoadingDialog.isShow());
        LiuLiangKaActivity card = launch(started[0]);
        assertEquals("流量卡", text(card, R.id.tv_title));
        String url = shadowOf((WebView) card.findViewById(R.id.wv_web)).getLastLoadedUrl();
        // The page's URL carries device 1001's ICCID and terId.
        assertTrue(url, url.contains("iccid=89860419100000000001") && url.contains("terId=1001"));

        // An empty ICCID on the server's record makes the button show a toast instead of starting
        // the page.
        TrackerServer.device(1001).addProperty("ICCID", "");
        clickSheet(main, "flow_card");
        waitFor(() -> "未查询到该设备的流量卡(ICCID)信息".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(nextStarted());
    }
}
