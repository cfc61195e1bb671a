/*
 * Robolectric tests of the alarm message module. A login saved in preferences picks the current
 * user, and the polling service reads new alarms from the tables TrackerServer holds. The service
 * reports them by count broadcast, notification and toast, while the list and details screens show
 * and mark stored alarms. The settings screen saves alarm types, notification style and
 * do-not-disturb to the server, to preferences and, by broadcast, to the service. The service's
 * rounds finish asynchronously, so helpers run it by hand, wake its loop by notifying on the
 * service object, read the database off the main thread and wait on conditions. Preference keys
 * carry the user id or account, and each test writes the keys it relies on before starting the
 * code under test.
 */
package cn.zalvotec.msg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.map.ui.AlarmMapFragment;
import cn.zalvotec.msg.data.MsgRepository;
import cn.zalvotec.msg.data.local.AlarmDatabase;
import cn.zalvotec.msg.data.local.entity.Alarm;
import cn.zalvotec.msg.service.AlarmPollingService;
import cn.zalvotec.msg.ui.MessageActivity;
import cn.zalvotec.msg.ui.MessageInfoActivity;
import cn.zalvotec.msg.ui.MessageSettingActivity;

import com.billy.cc.core.component.CC;
import com.bj.jhwlkj.ytcl.AppTestBase;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.igexin.sdk.PushManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

import trackerserver.TrackerServer;

public class MsgModuleTest extends AppTestBase {

    /**
     * The role decides notification sound and vibration, and the ids 101 and 102 prefix each
     * user's preference keys and name the alarm database that stored reads.
     */
    private static final User AGENT = new User("zhangsan", "123456", "agent", "1", "101");
    private static final User USER = new User("lisi", "654321", "user", "3", "102");
    /**
     * The do-not-disturb value the server row must hold once the switch is saved as off.
     */
    private static final String CLOSE = MessageSettingActivity.VALUE_BODY_CLOSE;

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Writes the auto-login keys through which the code under test finds the current user; calling
     * it again mid-test switches user without restarting a running service.
     */
    private static void saveLogin(User user) {
        SPUtil.putString("auto_login_account", user.Account);
        SPUtil.putString("auto_login_password", user.password);
        SPUtil.putString("auto_login_role", user.Role);
        SPUtil.putString("auto_login_agent_id", user.AgentID);
        SPUtil.putString("auto_login_user_id", user.UserId);
    }

    /**
     * Uses the list screen's own parser, so expected refresh times come out in the same
     * millisecond form that the code stores and compares.
     */
    private static long ms(String time) {
        return MessageActivity.convertTimeToLong(time);
    }

    /**
     * Returns broadcasts with the given action in the order recorded; the shadow's list is copied
     * first because the service may send more while the loop runs.
     */
    private static List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : new ArrayList<>(shadowOf((android.app.Application) app()).getBroadcastIntents())) {
            if (action.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    /** Runs a started service as the system would: created, then handed its intent. */
    @SuppressWarnings("unchecked")
    private static <T extends Service> ServiceController<T> run(Intent intent) throws Exception {
        // The intent must name a component; its class is loaded by name, so the unchecked cast
        // holds only when the caller's T matches that class.
        assertNotNull(intent);
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // Flags 0 and start id 1, as for a first start.
        return Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    /** Wakes the polling loop now instead of after its 30 s wait. */
    private static void nextRound(AlarmPollingService service) {
        // notifyAll needs the monitor it signals, so this wakes the loop only while the loop waits
        // on the service object itself.
        synchronized (service) {
            service.notifyAll();
        }
    }

    private static void stop(ServiceController<AlarmPollingService> service) {
        // Destroy comes first and the wake second, so a loop blocked in its wait runs once more
        // after the service is gone instead of staying blocked past the test.
        service.destroy();
        nextRound(service.get());
    }

    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static NotificationChannel channel(Notification notification) {
        // Sound and vibration are read from the channel the notification names, since a channel
        // carries its own sound and vibration pattern.
        return notifications().getNotificationChannel(notification.getChannelId());
    }

    private static void settle() {
        // Thirty rounds of main-looper idling with 10 ms of real sleep each, about 300 ms, give
        // background work and what it posts time to land; used before asserting that something did
        // not happen, where there is nothing to wait for.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(10);
        }
    }

    private static List<Alarm> stored(String userId) throws Exception {
        // Database access is kept off the main thread; queryForDelete serves here as the full list
        // of the user's stored alarms.
        return offMain(() -> AlarmDatabase.getInstance(app(), userId).alarmDao().queryForDelete());
    }

    /** Waits until the user's stored alarms pass the check. */
    private static void waitForStored(String userId, Predicate<List<Alarm>> check) {
        // Any exception from the read becomes an AssertionError, so it fails the test with its
        // cause.
        waitFor(() -> {
            try {
                return check.test(stored(userId));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    private static JsonObject serverSettings(String userId) {
        // Returns the first warnSettings row for the user id, or null when none exists; callers
        // read fields from the result directly.
        for (JsonElement e : TrackerServer.table("warnSettings")) {
            if (e.getAsJsonObject().get("UserId").getAsString().equals(userId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Content and coordinates are fixed; only id, TerName, start time and owner id differ between
     * tests, and the owner id decides whether a pushed alarm is kept for the logged-in user.
     */
    private static Alarm alarm(int id, String terName, String startTime, int userId) {
        Alarm alarm = new Alarm();
        alarm.AlarmId = id;
        alarm.TerName = terName;
        alarm.StartTime = startTime;
        alarm.AlarmContent = "断电报警";
        alarm.Latitude = 31.23;
        alarm.Longitude = 121.46;
        alarm.UserId = userId;
        return alarm;
    }

    /**
     * Every row gets TerId 1001, and StartTime is written without a zone, in the default time
     * zone, to the second.
     */
    private static void addServerAlarm(int id, String code, Date at) {
        JsonObject row = new JsonObject();
        row.addProperty("AlarmId", id);
        row.addProperty("TerId", 1001);
        row.addProperty("AlarmCode", code);
        row.addProperty("StartTime", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(at));
        // Additions take the same class lock as the table clearing in the poll test.
        synchronized (TrackerServer.class) {
            TrackerServer.table("alarms").add(row);
        }
    }

    /**
     * Runs the component's start action: the user's warn setting must land in preferences first,
     * then the polling service is started; its first round must count, notify and toast, and a
     * second round broadcasts again without a second toast.
     */
    @Test
    public void startMsgServiceReadsWarnSettingAndPolls() throws Exception {
        saveLogin(AGENT);
        // Refresh time set before the server's newer alarms, so the first round has alarms to
        // count.
        SPUtil.putLong("101refresh_start_time", ms("2026-12-10 12:00:00"));
        assertTrue(CC.obtainBuilder("component_msg").setActionName("msg_start_msg_service")
                .addParam("user_key_user", AGENT).build().call().isSuccess());
        // The seven codes saved under the account-suffixed key show that the warn setting was
        // fetched; the first round filters by them.
        waitFor(() -> "sos,ddgj,zdgj,dygj,csgj,wlgj,lxgj,".equals(SPUtil.getString("MSG_WARN_TYPEzhangsan", "")));

        // The component call only queues the service start; the test runs it itself so it can wake
        // and stop the loop.
        ServiceController<AlarmPollingService> service = run(shadowOf((android.app.Application) app()).getNextStartedService());
        try {
            // 5001-5006 are newer; 5006 is of type qtgj, which the setting leaves out
            waitFor(() -> broadcasts("action_send_agent_alarm_count").size() == 1);
            assertEquals(5, broadcasts("action_send_agent_alarm_count").get(0).getIntExtra("new_alarm_count", 0));
            waitFor(() -> shadowOf(notifications()).getNotification(1) != null);
            Notification notification = shadowOf(notifications()).getNotification(1);
            assertEquals("报警消息", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            assertEquals("您有5条新的报警消息", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            // Tapping the notification must open the list screen.
            assertEquals(MessageActivity.class.getName(),
                    shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
            waitFor(() -> "您有新的消息".equals(ShadowToast.getTextOfLatestToast()));

            // Only a broadcast is awaited for the second round; the toast count of one then shows
            // the toast is not repeated.
            nextRound(service.get());
            waitFor(() -> broadcasts("action_send_agent_alarm_count").size() == 2);
            settle();
            assertEquals(1, ShadowToast.shownToastCount());
        } finally {
            stop(service);
        }
    }

    /**
     * With nothing stored, only the last day counts, and only the types in the saved list, here
     * sos alone.
     */
    @Test
    public void pollCountsNewAlarmsOfTheSavedTypesSinceTheRefreshTime() throws Exception {
        saveLogin(AGENT);
        SPUtil.putString("MSG_WARN_TYPEzhangsan", "sos,");
        long now = System.currentTimeMillis();
        // The alarms table is emptied under the class lock, so the three rows added next are all
        // the server holds.
        synchronized (TrackerServer.class) {
            while (TrackerServer.table("alarms").size() > 0) {
                TrackerServer.table("alarms").remove(0);
            }
        }
        // Worked count: 9001 is sos and two hours old, so it counts; 9002 is sos but 50 hours old,
        // outside the last day; 9003 is one hour old but ddgj, not a saved type; the round
        // therefore broadcasts 1.
        addServerAlarm(9001, "sos", new Date(now - 2 * 3600_000L));
        addServerAlarm(9002, "sos", new Date(now - 50 * 3600_000L));
        addServerAlarm(9003, "ddgj", new Date(now - 3600_000L));
        // nothing stored: the last day is counted
        ServiceController<AlarmPollingService> service = run(new Intent(app(), AlarmPollingService.class));
        try {
            waitFor(() -> broadcasts("action_send_agent_alarm_count").size() == 1);
            assertEquals(1, broadcasts("action_send_agent_alarm_count").get(0).getIntExtra("new_alarm_count", 0));
            waitFor(() -> shadowOf(notifications()).getNotification(1) != null);

            // from one second after the stored time: 9001 is not counted again, and 0 tells nothing
            long seen = ms(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now - 2 * 3600_000L)));
            // Formatting to seconds and parsing back drops the milliseconds, so the stored time
            // equals 9001's start as the service compares it.
            SPUtil.putLong("101refresh_start_time", seen);
            // Old notifications are cleared, so a null below can only mean this round posted none.
            notifications().cancelAll();
            nextRound(service.get());
            // Real sleep lets the woken round finish before settle and the checks that nothing new
            // was sent.
            SystemClock.sleep(500);
            settle();
            assertEquals(1, broadcasts("action_send_agent_alarm_count").size());
            assertNull(shadowOf(notifications()).getNotification(1));
        } finally {
            stop(service);
        }
    }

    /**
     * The agent role gets no sound and a vibration pattern of zero, and the user role gets default
     * sound and 400-100-400 vibration. The broadcast style then turns sound off and keeps
     * vibration, and do-not-disturb still counts but posts no notification.
     */
    @Test
    public void notificationSoundAndVibrationByRoleAndSettings() throws Exception {
        saveLogin(AGENT);
        SPUtil.putLong("101refresh_start_time", ms("2026-12-11 00:00:00"));
        ServiceController<AlarmPollingService> service = run(new Intent(app(), AlarmPollingService.class));
        try {
            waitFor(() -> shadowOf(notifications()).getNotification(1) != null);
            Notification agent = shadowOf(notifications()).getNotification(1);
            assertEquals(0, agent.defaults & Notification.DEFAULT_SOUND);
            assertNull(channel(agent).getSound());
            assertArrayEquals(new long[]{0}, channel(agent).getVibrationPattern());

            saveLogin(USER);
            // Refresh keys are per user id, so the second login needs its own start time before
            // the next round.
            SPUtil.putLong("102refresh_start_time", ms("2026-12-11 00:00:00"));
            notifications().cancelAll();
            nextRound(service.get());
            waitFor(() -> shadowOf(notifications()).getNotification(1) != null);
            Notification user = shadowOf(notifications()).getNotification(1);
            assertEquals("您有1条新的报警消息", user.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            assertEquals(Notification.DEFAULT_SOUND, user.defaults & Notification.DEFAULT_SOUND);
            assertNotNull(channel(user).getSound());
            assertArrayEquals(new long[]{400, 100, 400}, channel(user).getVibrationPattern());

            // the settings screen hands the style on by broadcast
            app().sendBroadcast(new Intent("action_send_refresh_time").putExtra("MSG_WARN_SET", "0,1"));
            // settle lets the broadcast reach the service before it is woken; "0,1" then reads as
            // sound off and vibration on, matching the checks that follow.
            settle();
            notifications().cancelAll();
            nextRound(service.get());
            waitFor(() -> shadowOf(notifications()).getNotification(1) != null);
            user = shadowOf(notifications()).getNotification(1);
            assertEquals(0, user.defaults & Notification.DEFAULT_SOUND);
            assertNull(channel(user).getSound());
            assertArrayEquals(new long[]{400, 100, 400}, channel(user).getVibrationPattern());

            SPUtil.putBoolean("102do_not_disturb", true);
            notifications().cancelAll();
            // Counting the broadcasts so far lets the wait pick out this round's one, since no
            // notification will appear to wait for.
            int counted = broadcasts("action_send_agent_alarm_count").size();
            nextRound(service.get());
            waitFor(() -> broadcasts("action_send_agent_alarm_count").size() == counted + 1);
            settle();
            assertNull(shadowOf(notifications()).getNotification(1));
        } finally {
            stop(service);
        }
    }

    /**
     * The list screen fetches only when the count broadcast arrives, stores what it fetches as
     * unread, moves the refresh time on and opens details for a tapped row.
     */
    @Test
    public void agentListFetchesOnCountAndOpensDetails() throws Exception {
        saveLogin(AGENT);
        SPUtil.putLong("101refresh_start_time", ms("2026-12-10 12:00:00"));
        SPUtil.putString("MSG_WARN_TYPEzhangsan", "sos,ddgj,zdgj,dygj,csgj,wlgj,lxgj,");
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_details);
        // The empty panel shows first; nothing is fetched until the count broadcast below.
        waitFor(() -> activity.findViewById(R.id.rl_null_msg).getVisibility() == View.VISIBLE);

        app().sendBroadcast(new Intent("action_send_agent_alarm_count").putExtra("new_alarm_count", 5));
        waitFor(() -> list.getAdapter().getCount() == 5);
        assertEquals(View.GONE, activity.findViewById(R.id.rl_null_msg).getVisibility());
        assertEquals(5001, ((Alarm) list.getAdapter().getItem(0)).AlarmId);
        assertEquals(5005, ((Alarm) list.getAdapter().getItem(4)).AlarmId);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("车辆01", ((TextView) row.findViewById(R.id.tv_item_push_terName)).getText().toString());
        // The list shows the start time in yyyy-MM-dd HH:mm:ss form, not as stored.
        assertEquals("2026-12-11 18:00:00", ((TextView) row.findViewById(R.id.tv_item_push_time)).getText().toString());
        assertEquals("SOS报警", ((TextView) row.findViewById(R.id.tv_pushdesc)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.v_item_push_unread).getVisibility());
        // the refresh time moves on to the newest alarm, for the list and the polling service
        assertEquals(ms("2026-12-11 18:00:00"), SPUtil.getLong("101refresh_start_time", 0));
        assertEquals(ms("2026-12-11 18:00:00"),
                broadcasts("action_send_refresh_time").get(0).getLongExtra("refresh_start_time", 0));
        // All five fetched alarms are kept in the agent's database.
        assertEquals(5, stored("101").size());

        // The second row carries 5002 to the details screen, and only that alarm must end up
        // marked read.
        shadowOf(list).performItemClick(1);
        Intent details = nextStarted();
        assertEquals(MessageInfoActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(5002, ((Alarm) details.getSerializableExtra("alarm_key")).AlarmId);
        waitForStored("101", alarms -> alarms.stream().allMatch(a -> a.IsRead == (a.AlarmId == 5002)));
    }

    /**
     * The list follows the local database, a pull marks stored alarms read, and clear-all asks
     * first, then empties both the list and the database.
     */
    @Test
    public void listPullMarksReadAndClearAllAsks() throws Exception {
        saveLogin(USER);
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.rl_null_msg).getVisibility() == View.VISIBLE);
        // With nothing stored, clear-all shows a toast and opens no dialog.
        activity.findViewById(R.id.tv_clean_msg).performClick();
        assertEquals("暂无消息", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Inserting through the repository alone must update the open list, with the later start
        // time first: 7002 before 7001.
        new MsgRepository(app(), USER).insertAlarms(Arrays.asList(
                alarm(7001, "车辆03", "2026-12-09T10:00:00", 102), alarm(7002, "车辆10", "2026-12-10T10:00:00", 102)));
        ListView list = activity.findViewById(R.id.lv_details);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(7002, ((Alarm) list.getAdapter().getItem(0)).AlarmId);

        // pull calls the refresh listener as a finished swipe would; afterwards both stored alarms
        // must read as read.
        pull(activity.findViewById(R.id.srf_refresh));
        waitForStored("102", alarms -> alarms.get(0).IsRead && alarms.get(1).IsRead);

        activity.findViewById(R.id.tv_clean_msg).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定清空所有消息吗？", shadowOf(dialog).getMessage().toString());
        // Cancelling must leave both rows stored.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals(2, stored("102").size());

        activity.findViewById(R.id.tv_clean_msg).performClick();
        // Confirming empties the list, brings the empty panel back and deletes the stored alarms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_null_msg).getVisibility());
        waitForStored("102", List::isEmpty);
    }

    /**
     * The start time carries a half-second fraction that the details screen must drop; the right
     * header button finishes details with RESULT_OK, and that result must finish the list as well.
     */
    @Test
    public void detailsShowTheAlarmAndTheRightButtonClosesBothScreens() throws Exception {
        saveLogin(USER);
        Alarm alarm = alarm(7001, "车辆03", "2026-12-09T10:00:00.5", 102);
        alarm.PushContent = "车辆03发生断电报警";
        new MsgRepository(app(), USER).insertAlarm(alarm);
        MessageActivity list = Robolectric.buildActivity(MessageActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.lv_details);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        shadowOf(rows).performItemClick(0);
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(102, started.requestCode);

        MessageInfoActivity info = Robolectric.buildActivity(MessageInfoActivity.class, started.intent).setup().get();
        assertEquals("报警详情", ((TextView) info.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("车辆03", ((TextView) info.findViewById(R.id.tv_terName)).getText().toString());
        assertEquals("2026-12-09 10:00:00", ((TextView) info.findViewById(R.id.tv_alert_time)).getText().toString());
        assertEquals("车辆03发生断电报警", ((TextView) info.findViewById(R.id.tv_alert_content)).getText().toString());
        assertEquals(View.VISIBLE, info.findViewById(R.id.iv_head_right).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.tv_clean_msg).getVisibility());
        assertTrue(info.getSupportFragmentManager().findFragmentById(R.id.fl_container_map) instanceof AlarmMapFragment);
        TextView address = info.findViewById(R.id.tv_alert_address);
        // The address fills in after the screen opens, so the test waits for it instead of reading
        // it at once.
        waitFor(() -> address.getText().toString().startsWith("上海市"));

        info.findViewById(R.id.iv_head_right).performClick();
        assertTrue(info.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        // The result is handed back to the list explicitly, as a return from details would deliver
        // it.
        shadowOf(list).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(list.isFinishing());
    }

    /**
     * Waits for all seven type rows and for the loading dialog to close, then lets 100 ms of
     * main-looper time pass so views bound after loading exist before any click.
     */
    private static MessageSettingActivity openSettings() {
        MessageSettingActivity activity = Robolectric.buildActivity(MessageSettingActivity.class).setup().get();
        RecyclerView types = activity.findViewById(R.id.rv_msg_set);
        waitFor(() -> types.getAdapter().getItemCount() == 7 && !activity.mLoadingDialog.isShow());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    /**
     * The holder exists only for rows that are laid out; findViewHolderForAdapterPosition returns
     * null otherwise.
     */
    private static CheckBox type(Activity activity, int position) {
        RecyclerView types = activity.findViewById(R.id.rv_msg_set);
        return types.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.cb_onoff);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Worked trace: clicking 5 is refused with a toast, so positions 0, 1 and 5 start on; after 0
     * and 1 go off, 6 is added, so positions 5 and 6, wlgj and lxgj, are saved in list order.
     * Sound clicked three times ends off and vibrate twice ends on, giving style "0,1"; one
     * do-not-disturb click turns it off.
     */
    @Test
    public void settingsShowTheUsersChoicesAndSaveThemInOrder() throws Exception {
        saveLogin(USER);
        MessageSettingActivity activity = openSettings();
        RecyclerView types = activity.findViewById(R.id.rv_msg_set);
        TextView first = types.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_msg);
        assertEquals("SOS报警", first.getText().toString());
        assertTrue(type(activity, 0).isChecked());
        assertFalse(type(activity, 2).isChecked());
        assertTrue(type(activity, 5).isChecked());
        assertTrue(((CheckBox) activity.findViewById(R.id.cb_miandarao)).isChecked());
        assertTrue(((CheckBox) activity.findViewById(R.id.cb_miandarao_night)).isChecked());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_miandarao_night).getVisibility());

        type(activity, 0).performClick();
        type(activity, 1).performClick();
        type(activity, 5).performClick();
        assertEquals("至少保留一种报警类型", ShadowToast.getTextOfLatestToast());
        assertTrue(type(activity, 5).isChecked());
        type(activity, 6).performClick();

        click(activity, R.id.cb_miandarao);
        assertEquals(View.GONE, activity.findViewById(R.id.rl_miandarao_night).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_miandarao_night).getVisibility());

        click(activity, R.id.cb_vibrate);
        click(activity, R.id.cb_vibrate);
        Vibrator vibrator = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);
        assertArrayEquals(new long[]{100, 400, 100, 400}, shadowOf(vibrator).getPattern());
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        // Music volume is lowered first, so the check below shows that switching sound on raises
        // it to the maximum.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        click(activity, R.id.cb_sound);
        click(activity, R.id.cb_sound);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The third click leaves sound off for the saved style.
        click(activity, R.id.cb_sound);

        click(activity, R.id.rl_return);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("设置已修改，是否保存？", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        JsonObject saved = serverSettings("102");
        assertEquals(CLOSE, saved.get("DoNotDisturb").getAsString());
        assertEquals("0,1", saved.get("WarnStyle").getAsString());
        assertEquals("wlgj,lxgj,", saved.get("WarnSetting").getAsString());
        assertEquals("wlgj,lxgj,", SPUtil.getString("MSG_WARN_TYPElisi", ""));
        List<Intent> told = broadcasts("action_send_refresh_time");
        // The style goes out in the second-to-last broadcast and the types in the last, so the
        // order of the two sends matters here.
        assertEquals("0,1", told.get(told.size() - 2).getStringExtra("MSG_WARN_SET"));
        assertEquals("wlgj,lxgj,", told.get(told.size() - 1).getStringExtra("MSG_WARN_TYPE"));
    }

    /**
     * Toggling a box twice is no change, so the screen leaves without asking; a discarded change
     * leaves the server style at "1,1"; a save the server refuses keeps the screen open with the
     * night value unchanged.
     */
    @Test
    public void leavingSettingsAsksOnlyAfterAChangeAndARefusedSaveStays() throws Exception {
        saveLogin(USER);
        MessageSettingActivity unchanged = openSettings();
        click(unchanged, R.id.cb_sound);
        click(unchanged, R.id.cb_sound);
        click(unchanged, R.id.rl_return);
        assertTrue(unchanged.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        MessageSettingActivity dropped = openSettings();
        click(dropped, R.id.cb_vibrate);
        click(dropped, R.id.rl_return);
        assertFalse(dropped.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dropped.isFinishing());
        assertEquals("1,1", serverSettings("102").get("WarnStyle").getAsString());

        // A changed server password is expected to make the next save fail its login check, with
        // the error toast awaited below.
        for (JsonElement e : TrackerServer.table("users")) {
            if (e.getAsJsonObject().get("Account").getAsString().equals("lisi")) {
                e.getAsJsonObject().addProperty("Password", "changed");
            }
        }
        MessageSettingActivity refused = openSettings();
        click(refused, R.id.cb_miandarao_night);
        click(refused, R.id.rl_return);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "操作失败用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(refused.isFinishing());
        assertEquals(MessageSettingActivity.VALUE_BODY_NIGHT, serverSettings("102").get("DoNotDisturb").getAsString());
    }

    /** Saves the settings screen's changes as its leave dialog does. */
    private static void save(MessageSettingActivity activity) {
        click(activity, R.id.rl_return);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);
    }

    /**
     * Saving all-day do-not-disturb must suppress the first round's notification while its count
     * broadcast still goes out; a second save switching to night only must let the next round
     * notify again.
     */
    @Test
    public void allDayDoNotDisturbSavedInSettingsSilencesThePollingNotification() throws Exception {
        saveLogin(AGENT);
        // Refresh time set so the round has new alarms; without them a missing notification would
        // prove nothing.
        SPUtil.putLong("101refresh_start_time", ms("2026-12-11 00:00:00"));
        MessageSettingActivity allDay = openSettings();
        click(allDay, R.id.cb_miandarao);
        save(allDay);
        ServiceController<AlarmPollingService> service = run(new Intent(app(), AlarmPollingService.class));
        try {
            waitFor(() -> broadcasts("action_send_agent_alarm_count").size() == 1);
            settle();
            assertNull(shadowOf(notifications()).getNotification(1));

            // night only leaves the day's notifications
            MessageSettingActivity night = openSettings();
            click(night, R.id.cb_miandarao_night);
            save(night);
            nextRound(service.get());
            waitFor(() -> shadowOf(notifications()).getNotification(1) != null);
        } finally {
            stop(service);
        }
    }

    /**
     * Unticking and reticking do-not-disturb must bring back and save the night choice shown; the
     * vibrate click makes a real change, so leaving offers to save.
     */
    @Test
    public void doNotDisturbTickedAgainSavesTheNightChoiceItShows() throws Exception {
        saveLogin(USER);
        MessageSettingActivity activity = openSettings();
        click(activity, R.id.cb_miandarao);
        click(activity, R.id.cb_miandarao);
        assertTrue(((CheckBox) activity.findViewById(R.id.cb_miandarao_night)).isChecked());
        click(activity, R.id.cb_vibrate);
        save(activity);
        assertEquals(MessageSettingActivity.VALUE_BODY_NIGHT, serverSettings("102").get("DoNotDisturb").getAsString());
    }

    @Test
    public void vibrationTurnedOffInSettingsStopsTheNextNotificationVibrating() throws Exception {
        saveLogin(USER);
        // from here the saved types still leave alarm 5017 (sos)
        SPUtil.putLong("102refresh_start_time", ms("2026-12-08 00:00:00"));
        ServiceController<AlarmPollingService> service = run(new Intent(app(), AlarmPollingService.class));
        try {
            waitFor(() -> shadowOf(notifications()).getNotification(1) != null);
            assertTrue(channel(shadowOf(notifications()).getNotification(1)).shouldVibrate());
            MessageSettingActivity settings = openSettings();
            click(settings, R.id.cb_vibrate);
            save(settings);
            // settle lets the saved settings reach the service before it is woken.
            settle();
            notifications().cancelAll();
            nextRound(service.get());
            waitFor(() -> shadowOf(notifications()).getNotification(1) != null);
            // The next notification's channel must not vibrate once the saved style has vibration
            // off.
            assertFalse(channel(shadowOf(notifications()).getNotification(1)).shouldVibrate());
        } finally {
            stop(service);
        }
    }

    /**
     * A push client id is stored and bound to the user on the server. A pushed alarm for this user
     * is stored unread and counted, and one for another user raises the counter but is not stored.
     */
    @Test
    public void pushBindsTheClientIdAndStoresThePassedAlarm() throws Exception {
        saveLogin(USER);
        ComponentMsg.initGeTuiPushService(app());
        // Push set-up queues a service start, which the test runs itself.
        run(shadowOf((android.app.Application) app()).getNextStartedService());
        waitFor(() -> !SPUtil.getString("clientID", "").isEmpty());
        JsonObject bind = TrackerServer.table("getuiBinds").get(0).getAsJsonObject();
        assertEquals("102", bind.get("UserId").getAsString());
        assertEquals(SPUtil.getString("clientID", ""), bind.get("clientID").getAsString());

        PushManager.getInstance().deliverTransmitMessage(app(),
                new Gson().toJson(alarm(8001, "车辆03", "2026-12-12T08:00:00", 102)).getBytes("UTF-8"));
        // Each delivered message queues another service start, run here in turn.
        run(shadowOf((android.app.Application) app()).getNextStartedService());
        waitForStored("102", alarms -> alarms.size() == 1);
        assertFalse(stored("102").get(0).IsRead);
        assertEquals(1, SPUtil.getInt("102new_alarm_countlunxun", 0));
        waitFor(() -> broadcasts("action_send_agent_alarm_count").size() == 1);
        assertEquals(1, broadcasts("action_send_agent_alarm_count").get(0).getIntExtra("new_alarm_count", 0));

        // an alarm pushed for another user is not kept
        PushManager.getInstance().deliverTransmitMessage(app(),
                new Gson().toJson(alarm(8002, "车辆01", "2026-12-12T08:05:00", 101)).getBytes("UTF-8"));
        run(shadowOf((android.app.Application) app()).getNextStartedService());
        // The counter reaches two although the second alarm is not stored, so alarms for other
        // users are counted as well.
        waitFor(() -> SPUtil.getInt("102new_alarm_countlunxun", 0) == 2);
        settle();
        assertEquals(1, stored("102").size());
    }

    /** What a finished pull does: the layout tells its refresh listener. */
    private static void pull(SwipeRefreshLayout layout) throws Exception {
        // SwipeRefreshLayout keeps its listener in a private field, read here by reflection;
        // getDeclaredField throws NoSuchFieldException if the library renames it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        // The screen must end any refreshing state itself once its listener has run.
        assertFalse(layout.isRefreshing());
    }
}
