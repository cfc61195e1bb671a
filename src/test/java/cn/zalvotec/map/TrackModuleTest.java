/*
 * Tests the map component's tracking screens: realtime following, trail playback, the trip list
 * and the trip calendar. Each screen is opened through component_map or an intent, its views are
 * driven, and the results are checked against the server's devices, trips and trackPoints tables.
 * Every screen built is kept in mScreens so teardown can destroy it. Time moves by idling the main
 * looper: runUntil steps it in 100 ms slices under a 20 s wall-clock limit, clock jumps it and
 * then lets replies arrive, and press waits out the playback screen's double-press guard. Helpers
 * add trips and points to the tables and find views, markers, lines and calendar cells.
 */
package cn.zalvotec.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.map.ui.CalendarActivity;
import cn.zalvotec.map.ui.RealtimeActivity;
import cn.zalvotec.map.ui.RouteActivity;
import cn.zalvotec.map.ui.TrailReplayActivity;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.billy.cc.core.component.CC;
import com.bj.jhwlkj.ytcl.AppTestBase;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import trackerserver.TrackerServer;

public class TrackModuleTest extends AppTestBase {

    /**
     * Second-precision format used by server rows and by the times the screens display, for
     * example a trip's start time.
     */
    private static final DateTimeFormatter SECONDS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /**
     * Turns row() values into JSON trees, so numbers and strings keep their JSON types.
     */
    private static final Gson GSON = new Gson();
    /**
     * Minute-precision format that the playback screen's start and end fields show and accept.
     */
    private static final DateTimeFormatter MINUTES = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    /**
     * Playback text showing the time of the point currently reached.
     */
    private static final int SHOWN_TIME = R.id.tv_playback_player_control_and_show_time;
    /**
     * Every screen built by start, in order; closeScreens destroys each one.
     */
    private final List<ActivityController<?>> mScreens = new ArrayList<>();

    @Before
    public void freshMapSdk() throws Exception {
        forgetMapSdkContext();
    }

    @After
    public void closeScreens() throws Exception {
        // Component calls are finished before the screens they may answer are destroyed.
        finishComponentCalls();
        for (ActivityController<?> screen : mScreens) {
            screen.destroy();
        }
    }

    private static Device device(int terId) {
        Device device = new Device();
        device.TerId = terId;
        return CC.obtainBuilder("component_device").setActionName("device_get_device_digital_by_terid")
                .addParam("map_key_selected_device", device).build().call().getDataItem("device_key_device_digital");
    }

    /** Calls component_map as the device sheet and the statistics screen do, and starts what it opened. */
    private <T extends Activity> ActivityController<T> open(String action, int terId, Class<T> screen) {
        // Asserts that the call succeeds and that the started intent carries a Device with the
        // same TerId, then builds that screen from the intent.
        assertTrue(CC.obtainBuilder("component_map").setActionName(action)
                .addParam("map_key_selected_device", device(terId)).build().call().isSuccess());
        Intent intent = nextStarted();
        assertEquals(terId, ((Device) intent.getParcelableExtra("map_key_selected_device")).TerId);
        return start(screen, intent);
    }

    private <T extends Activity> ActivityController<T> start(Class<T> screen, Intent intent) {
        // Checks that the intent targets the expected class before building it. setup brings the
        // screen to resumed.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        mScreens.add(Robolectric.buildActivity(screen, intent).setup());
        // The unchecked cast matches, because the controller just added was built for screen.
        return (ActivityController<T>) mScreens.get(mScreens.size() - 1);
    }

    /** Lets the main looper's clock run (animations, delays) until the condition holds. */
    private static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // The limit is 20 s of wall-clock time, not looper time. Each pass idles 100 ms of looper
        // time and sleeps 2 ms so answers from other threads can post back. For example, a
        // condition that needs 3 s of animation takes about 30 passes.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(2);
        }
    }

    /** Moves the clock on, then lets answers to what ran come in. */
    private static void clock(long millis) throws InterruptedException {
        // The first idle runs tasks due within millis. The 500 ms sleep lets off-thread answers
        // post back, and the last idle runs what they posted without moving the clock. clock(0)
        // therefore only collects replies.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks after the playback screen's 300 ms guard against double presses. */
    private static void press(Activity activity, int id) throws InterruptedException {
        // 310 ms of real time is just past the 300 ms guard, so the click is not dropped as a
        // double press.
        Thread.sleep(310);
        click(activity, id);
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Clicks the ids in order, so click(a, x, x, y) presses x twice and then y.
     */
    private static void click(Object screen, int... ids) {
        for (int id : ids) {
            view(screen, id).performClick();
        }
    }

    private static int seen(Object screen, int id) {
        return view(screen, id).getVisibility();
    }

    private static View view(Object screen, int id) {
        // Accepts an Activity or any View, so rows, calendar cells and info windows are searched
        // in the same way as screens.
        return screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((View) screen).findViewById(id);
    }

    private static String text(Object screen, int id) {
        return ((TextView) view(screen, id)).getText().toString();
    }

    private static BaiduMap map(Activity activity) {
        // Finds the MapView as the first child of rl_map_container, as in the map module tests.
        return ((MapView) ((ViewGroup) activity.findViewById(R.id.rl_map_container)).getChildAt(0)).getMap();
    }

    /** Markers of the z-index, standing at the point when one is given. */
    private static List<Marker> markers(BaiduMap map, int zIndex, LatLng at) {
        List<Marker> markers = new ArrayList<>();
        for (Overlay o : map.getOverlays()) {
            // A null at matches any position. Otherwise the marker must sit within 1e-9 degrees of
            // it, according to same.
            if (o instanceof Marker && o.getZIndex() == zIndex && (at == null || same(at, ((Marker) o).getPosition()))) {
                markers.add((Marker) o);
            }
        }
        return markers;
    }

    private static List<Overlay> lines(BaiduMap map) {
        // Every Polyline overlay, in the map's overlay order.
        return map.getOverlays().stream().filter(o -> o instanceof Polyline).collect(Collectors.toList());
    }

    private static boolean same(LatLng a, LatLng b) {
        // A tolerance of 1e-9 degrees is meant for points that should carry the identical
        // coordinate; near uses the looser 1e-6.
        return Math.abs(a.latitude - b.latitude) < 1e-9 && Math.abs(a.longitude - b.longitude) < 1e-9;
    }

    private static void near(LatLng expected, LatLng actual) {
        assertEquals(expected.latitude, actual.latitude, 1e-6);
        assertEquals(expected.longitude, actual.longitude, 1e-6);
    }

    private static String time(List<JsonObject> points, int index) {
        return points.get(index).get("LocateTime").getAsString();
    }

    private static LatLng at(JsonObject point) {
        // Uses the B-prefixed coordinates, which are where the map's markers are expected to
        // stand.
        return new LatLng(point.get("BLatitude").getAsDouble(), point.get("BLongitude").getAsDouble());
    }

    /** Seed points whose time starts so, in time order. */
    private static List<JsonObject> seedPoints(String time) {
        List<JsonObject> points = new ArrayList<>();
        for (JsonElement e : TrackerServer.table("trackPoints")) {
            // Matches on a prefix of LocateTime. For example, a yyyy-MM-dd string selects every
            // point of that day.
            if (e.getAsJsonObject().get("LocateTime").getAsString().startsWith(time)) {
                points.add(e.getAsJsonObject());
            }
        }
        return points;
    }

    private static JsonObject row(Object... pairs) {
        // Builds a JSON row from alternating name and value arguments. An odd number of arguments
        // throws ArrayIndexOutOfBoundsException at the last name.
        JsonObject row = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            row.add((String) pairs[i], GSON.toJsonTree(pairs[i + 1]));
        }
        return row;
    }

    /** A trip of 1.5 km from start near Tian'anmen, one point a minute going north, each staying as given. */
    private static void addTrip(int terId, LocalDateTime start, int... stays) {
        // The trip row ends stays.length minutes after start, with a fixed mileage of 1.5 and
        // start and end at the same point. For example, three stays give an end 3 minutes after
        // start.
        TrackerServer.table("trips").add(row("TerId", terId, "StartTime", start.format(SECONDS), "EndTime",
                start.plusMinutes(stays.length).format(SECONDS), "Mileage", 1.5, "SGpsLat", 39.9, "SGpsLng", 116.39,
                "EGpsLat", 39.9, "EGpsLng", 116.39));
        for (int i = 0; i < stays.length; i++) {
            // Point i sits 0.002 degrees north of point i-1. Raw and B coordinates are equal, with
            // speed 30 and LocateType 1.
            double lat = 39.9 + 0.002 * i;
            TrackerServer.table("trackPoints").add(row("TerId", terId, "LocateTime", start.plusMinutes(i).format(SECONDS),
                    "Latitude", lat, "BLatitude", lat, "Longitude", 116.39, "BLongitude", 116.39, "Speed", 30,
                    "StayTime", stays[i], "LocateType", 1));
        }
    }

    private static View row(RecyclerView list, int position) throws InterruptedException {
        // Scrolls so the holder gets laid out, then runs the looper until it is bound. Fails after
        // 20 s if it never appears.
        list.scrollToPosition(position);
        runUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The day's cell in a calendar whose window starts on first; months show Sunday first. */
    private static View cell(Activity calendar, LocalDate first, LocalDate day) throws InterruptedException {
        // Month index of day, counted from first's month. For example, first in October and day in
        // December give 2.
        int month = (int) ChronoUnit.MONTHS.between(YearMonth.from(first), YearMonth.from(day));
        RecyclerView grid = row(calendar.findViewById(R.id.rv_calendar), month).findViewById(R.id.rv_item_calendar);
        // Position = leading blanks + day - 1. getValue runs from 1 for Monday to 7 for Sunday,
        // and % 7 turns Sunday into 0, which is the number of blanks before day 1 in a
        // Sunday-first week. A month starting on a Thursday (4) puts day 17 at 4 + 16 = 20.
        return row(grid, day.withDayOfMonth(1).getDayOfWeek().getValue() % 7 + day.getDayOfMonth() - 1);
    }

    @Test
    public void realtimeFollowsTheDeviceEveryTenSecondsWhileResumed() throws Exception {
        ActivityController<RealtimeActivity> screen = open("map_open_realtime", 1001, RealtimeActivity.class);
        RealtimeActivity activity = screen.get();
        BaiduMap map = map(activity);
        // The screen's private list of received points; its size counts the polls that got an
        // answer.
        List<?> points = field(activity, RealtimeActivity.class, "mLocationDataList");
        JsonObject device = TrackerServer.device(1001);
        LatLng first = at(device);
        // After opening, one point has arrived and the device address has been resolved.
        waitFor(() -> text(activity, R.id.device_address).startsWith("地址：北京市东城区天安门广场附近")
                && points.size() == 1);
        assertEquals("实时跟踪", text(activity, R.id.tv_title));
        assertEquals("车辆01 状态：停车 0.0km/h 基站定位 2026-12-11 09:07:13", text(activity, R.id.device_name) + " "
                + text(activity, R.id.device_status) + " " + text(activity, R.id.device_speed) + " "
                + text(activity, R.id.device_navigation) + " " + text(activity, R.id.device_time));
        // The z-index 0 and 2 markers and the camera all start on the device's first position, at
        // zoom 15.
        near(first, markers(map, 0, null).get(0).getPosition());
        near(first, markers(map, 2, null).get(0).getPosition());
        near(first, map.getMapStatus().target);
        assertEquals(15, map.getMapStatus().zoom, 0);

        // Moving the device on the server and letting 10 s pass triggers the next poll. The trail
        // becomes one blue line of two points ending at the new position, and the z-index 2 marker
        // follows it.
        device.addProperty("BLatitude", 39.92);
        LatLng second = at(device);
        clock(10000);
        waitFor(() -> points.size() == 2);
        runUntil(() -> lines(map).size() == 1 && ((Polyline) lines(map).get(0)).getPoints().size() == 2
                && same(second, ((Polyline) lines(map).get(0)).getPoints().get(1)));
        assertEquals(Color.BLUE, ((Polyline) lines(map).get(0)).getColor());
        near(second, markers(map, 2, null).get(0).getPosition());

        // Zoom goes in to 16 and back. The camera is then moved away, and locate brings it back to
        // the latest point at zoom 15.
        click(activity, R.id.rl_zoomin);
        assertEquals(16, map.getMapStatus().zoom, 0);
        click(activity, R.id.rl_zoomout);
        map.animateMapStatus(MapStatusUpdateFactory.newLatLng(first));
        click(activity, R.id.device_location);
        near(second, map.getMapStatus().target);
        assertEquals(15, map.getMapStatus().zoom, 0);
        // One call clicks traffic and then map type, and both check boxes must end up checked.
        click(activity, R.id.rl_lukuang, R.id.rl_map_type);
        assertTrue(map.isTrafficEnabled() && ((CheckBox) activity.findViewById(R.id.cb_lukuang)).isChecked()
                && ((CheckBox) activity.findViewById(R.id.cb_map_type)).isChecked());
        assertEquals(BaiduMap.MAP_TYPE_SATELLITE, map.getMapType());
        click(activity, R.id.rl_panorama);
        assertEquals("该位置暂无街景", ShadowToast.getTextOfLatestToast());
        // The detail toggle hides ll_detail1 and shows ll_detail2. Focusing street view hides the
        // whole detail panel and fills the top, and unfocusing shows the panel again.
        click(activity, R.id.ll_detail);
        assertEquals(View.GONE, seen(activity, R.id.ll_detail1));
        assertEquals(View.VISIBLE, seen(activity, R.id.ll_detail2));
        click(activity, R.id.cb_focus_street_view);
        assertEquals(View.GONE, seen(activity, R.id.ll_detail));
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, activity.findViewById(R.id.rl_top_container).getLayoutParams().height);
        click(activity, R.id.cb_focus_street_view);
        assertEquals(View.VISIBLE, seen(activity, R.id.ll_detail));

        // no polls while paused; a pause and resume inside the 10 s keeps one chain of polls. A
        // point at latitude 0 is not animated, and the next real one is.
        device.addProperty("BLatitude", 0);
        // The point count stays 2 through 30 s while paused, reaches 3 after resume, and reaches 4
        // after a quick pause and resume.
        screen.pause();
        clock(30000);
        assertEquals(2, points.size());
        screen.resume();
        waitFor(() -> points.size() == 3);
        screen.pause().resume();
        waitFor(() -> points.size() == 4);
        // With a real latitude back, 10 s later a fifth point arrives. The extra clock(0) confirms
        // that no second chain adds a sixth, and the z-index 2 marker reaches the new position.
        device.addProperty("BLatitude", 39.93);
        clock(10000);
        waitFor(() -> points.size() >= 5);
        clock(0);
        assertEquals(5, points.size());
        runUntil(() -> same(at(device), markers(map, 2, null).get(0).getPosition()));

        // The return button finishes the screen.
        click(activity, R.id.rl_return);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void realtimeWithoutADeviceShowsTheMapAndPollsNothing() throws Exception {
        // With no device param the screen still opens; after 10 s it shows its title and no point
        // has been received.
        assertTrue(CC.obtainBuilder("component_map").setActionName("map_open_realtime").build().call().isSuccess());
        RealtimeActivity activity = start(RealtimeActivity.class, nextStarted()).get();
        clock(10000);
        assertEquals("实时跟踪", text(activity, R.id.tv_title));
        assertTrue(((List<?>) field(activity, RealtimeActivity.class, "mLocationDataList")).isEmpty());
    }

    @Test
    public void playbackOfTheLatestTripsWithItsControls() throws Exception {
        // animation frames wait for the clock: each step of runUntil plays 100 ms
        ShadowChoreographer.setPaused(true);
        TrailReplayActivity activity = open("map_open_trail_replay", 1001, TrailReplayActivity.class).get();
        BaiduMap map = map(activity);
        SeekBar bar = activity.findViewById(R.id.sb_play_progress);
        View play = activity.findViewById(R.id.iv_play_button);
        // Reads the playing state from the play button's background: btn_play_on means playing.
        BooleanSupplier playing = () -> shadowOf(play.getBackground()).getCreatedFromResId() == R.mipmap.btn_play_on;
        // The seed points of that day form the trip expected by default, ten points, so the
        // progress bar's max is 9.
        List<JsonObject> trip = seedPoints("2026-12-08");
        // Confirming with the default choice loads the trip and hides the selector. The z-index 0
        // markers are the first and last points, the line holds all 10 points, and one z-index 2
        // marker stands on point 4.
        click(activity, R.id.btn_playback_confirm);
        runUntil(() -> bar.getMax() == 9);
        assertEquals(View.GONE, seen(activity, R.id.include_trail_replay_select));
        near(at(trip.get(0)), markers(map, 0, null).get(0).getPosition());
        near(at(trip.get(9)), markers(map, 0, null).get(1).getPosition());
        assertEquals(10, ((Polyline) lines(map).get(0)).getPoints().size());
        assertEquals(1, markers(map, 2, at(trip.get(4))).size());
        // Playback starts on its own, runs to point 9 and stops. The address and the time of point
        // 9 then show, and the travelled distance equals the total.
        runUntil(() -> bar.getProgress() == 9 && !playing.getAsBoolean());
        runUntil(() -> text(activity, R.id.tv_playback_player_control_and_show_check_addr).contains("附近"));
        assertEquals(time(trip, 9), text(activity, SHOWN_TIME));
        assertEquals(text(activity, R.id.tv_playback_total_journey), text(activity, R.id.tv_playback_real_journey));

        // press waits out the guard. Play restarts the run, and a second press while it is mid-way
        // pauses it.
        press(activity, R.id.iv_play_button);
        assertTrue(playing.getAsBoolean());
        runUntil(() -> bar.getProgress() > 0 && bar.getProgress() < 9);
        press(activity, R.id.iv_play_button);
        assertFalse(playing.getAsBoolean());
        // A drag on the bar is simulated by calling the listener's start and stop around
        // setProgress, so the screen seeks to point 0 and shows its time.
        Thread.sleep(100);
        activity.onStartTrackingTouch(bar);
        bar.setProgress(0);
        activity.onStopTrackingTouch(bar);
        assertEquals(time(trip, 0), text(activity, SHOWN_TIME));
        // From point 0, next, next and previous end on point 1.
        click(activity, R.id.iv_next_button, R.id.iv_next_button, R.id.iv_previous_button);
        assertEquals(1, bar.getProgress());
        assertEquals(time(trip, 1), text(activity, SHOWN_TIME));

        // Each press moves the speed label one step through 2, 3 and back to 1.
        String[] speeds = {"2倍速", "3倍速", "1倍速"};
        for (String speed : speeds) {
            click(activity, R.id.ll_playback_play_speed);
            assertEquals(speed, text(activity, R.id.tv_playback_play_speed));
        }

        map.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(30, 120)));
        click(activity, R.id.iv_set_screen_center);
        // the seed road runs south or north first, then east or west: its ends span the trail
        near(new LatLng((at(trip.get(0)).latitude + at(trip.get(9)).latitude) / 2,
                (at(trip.get(0)).longitude + at(trip.get(9)).longitude) / 2), map.getMapStatus().target);

        // a stop marker's info window: name, time, stay and address
        MapView view = (MapView) ((ViewGroup) activity.findViewById(R.id.rl_map_container)).getChildAt(0);
        // Taps the stop marker on point 4 by sending touch events at its projected pixel. The info
        // window is then read from BaiduMap's private mInfoWindow and that window's mView.
        Point p = map.getProjection().toScreenLocation(at(trip.get(4)));
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, p.x, p.y, 0));
        runUntil(() -> field(map, BaiduMap.class, "mInfoWindow") != null);
        View window = field(field(map, BaiduMap.class, "mInfoWindow"), InfoWindow.class, "mView");
        assertEquals("车辆01", text(window, R.id.tv_info_name));
        assertEquals(time(trip, 4), text(window, R.id.tv_info_time));
        // The stay text expected for point 4's stop: 7 minutes 0 seconds.
        assertEquals("停留7分0秒", text(window, R.id.tv_info_stay));
        assertTrue(text(window, R.id.tv_info_address).contains("附近"));

        // Reset shows the selector again. Choosing the recent-three-routes option with the
        // base-station filter loads the three trips.
        click(activity, R.id.ll_playback_play_reset);
        assertEquals(View.VISIBLE, seen(activity, R.id.include_trail_replay_select));
        click(activity, R.id.radiobutton_recently_3route, R.id.cb_playback_filter_lbs, R.id.btn_playback_confirm);
        // three trips of ten points, without the one base-station fix of each
        runUntil(() -> bar.getMax() == 26);
        // A press on reset followed by cancel hides the selector without loading anything.
        press(activity, R.id.ll_playback_play_reset);
        click(activity, R.id.btn_playback_cancel);
        assertEquals(View.GONE, seen(activity, R.id.include_trail_replay_select));
    }

    @Test
    public void tripListFromPlaybackPagesRefreshesAndReplaysATrip() throws Exception {
        // Adds two-point trips for each of the last 12 days, plus one 91 days back.
        LocalDateTime now = LocalDateTime.now().withNano(0);
        for (int day = 1; day <= 12; day++) {
            addTrip(1003, now.minusDays(day), 0, 0);
        }
        addTrip(1003, now.minusDays(91), 0, 0);
        TrailReplayActivity playback = open("map_open_trail_replay", 1003, TrailReplayActivity.class).get();
        // The playback header's right button opens the trip list for a result.
        click(playback, R.id.iv_head_right);
        ShadowActivity.IntentForResult toList = shadowOf(playback).getNextStartedActivityForResult();
        RouteActivity list = start(RouteActivity.class, toList.intent).get();
        RecyclerView rows = list.findViewById(R.id.rv_route);
        // The first page holds 10 rows. Row 0 is the trip from one day back, with both of its
        // addresses resolved and mileage shown as 1.5km.
        waitFor(() -> rows.getAdapter().getItemCount() == 10);
        View first = row(rows, 0);
        waitFor(() -> text(first, R.id.tv_route_end_adr).startsWith("北京市东城区天安门广场附近")
                && text(first, R.id.tv_route_start_adr).startsWith("北京市东城区天安门广场附近"));
        assertEquals(now.minusDays(1).format(SECONDS), text(first, R.id.tv_route_start_time));
        assertEquals("1.5km", text(first, R.id.tv_route_mileage));

        // Scrolling to the end loads the next page: 12 rows, so the trip from 91 days back is not
        // listed.
        rows.scrollBy(0, 100000);
        waitFor(() -> rows.getAdapter().getItemCount() == 12);
        // Adds a three-point trip from an hour ago. The refresh listener is taken from
        // SwipeRefreshLayout's private mListener and called directly.
        addTrip(1003, now.minusHours(1), 0, 0, 0);
        SwipeRefreshLayout.OnRefreshListener refresh = field(list.findViewById(R.id.rfl_refresh),
                SwipeRefreshLayout.class, "mListener");
        refresh.onRefresh();
        // scrolled down before the new first page comes in
        rows.scrollBy(0, 100000);
        // After the refresh, even though the list was scrolled down first, only the first page of
        // 10 remains, and it is topped by the new trip.
        waitFor(() -> rows.getAdapter().getItemCount() == 10);
        View newest = row(rows, 0);
        assertEquals(now.minusHours(1).format(SECONDS), text(newest, R.id.tv_route_start_time));

        // Tapping the row opens playback for OPEN_TRAIL_REPLAY. The intent carries the name, the
        // terId as a string, and the trip's start and end; the end is 3 minutes after the start
        // because three stays were given.
        newest.performClick();
        ShadowActivity.IntentForResult toTrip = shadowOf(list).getNextStartedActivityForResult();
        Intent extras = toTrip.intent;
        assertEquals(RouteActivity.OPEN_TRAIL_REPLAY, toTrip.requestCode);
        assertEquals("车辆03 1003 " + now.minusHours(1).format(SECONDS) + " " + now.minusHours(1).plusMinutes(3).format(SECONDS),
                extras.getStringExtra("terName") + " " + extras.getStringExtra("terId") + " "
                        + extras.getStringExtra("start_time") + " " + extras.getStringExtra("end_time"));
        // Playback of a single trip hides both the selector and the reset control, and its three
        // points give a max of 2.
        TrailReplayActivity trip = start(TrailReplayActivity.class, toTrip.intent).get();
        assertEquals(View.GONE, seen(trip, R.id.include_trail_replay_select));
        assertEquals(View.GONE, seen(trip, R.id.ll_playback_play_reset));
        SeekBar bar = trip.findViewById(R.id.sb_play_progress);
        runUntil(() -> bar.getMax() == 2);

        // closing the trip's playback goes back through the list to the device's playback
        click(trip, R.id.iv_head_right);
        // Each screen's result is handed back by hand with receiveResult, so the trip, then the
        // list, then the device playback each finish in turn.
        assertTrue(trip.isFinishing());
        shadowOf(list).receiveResult(toTrip.intent, shadowOf(trip).getResultCode(), null);
        assertTrue(list.isFinishing());
        shadowOf(playback).receiveResult(toList.intent, shadowOf(list).getResultCode(), null);
        assertTrue(playback.isFinishing());

        // Device 1004 has no trips, so the empty view shows along with the no-trips toast.
        RouteActivity empty = open("map_open_route", 1004, RouteActivity.class).get();
        waitFor(() -> seen(empty, R.id.ll_route_no_route) == View.VISIBLE);
        assertEquals("暂无行程", ShadowToast.getTextOfLatestToast());
        // a pull that finds no trips again stops its spinner
        SwipeRefreshLayout pull = empty.findViewById(R.id.rfl_refresh);
        SwipeRefreshLayout.OnRefreshListener again = field(pull, SwipeRefreshLayout.class, "mListener");
        // The toast is reset so that the wait sees a new one. The spinner is switched on by hand
        // and must be off again after the empty reload.
        ShadowToast.reset();
        pull.setRefreshing(true);
        again.onRefresh();
        waitFor(() -> "暂无行程".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pull.isRefreshing());
    }

    @Test
    public void calendarPickReloadsTheListForThatDay() throws Exception {
        LocalDateTime now = LocalDateTime.now().withNano(0);
        // One trip five days back and one twenty days back; the list shows both.
        LocalDateTime picked = now.minusDays(5);
        addTrip(1003, picked, 0, 0);
        addTrip(1003, now.minusDays(20), 0, 0);
        RouteActivity list = open("map_open_route", 1003, RouteActivity.class).get();
        RecyclerView rows = list.findViewById(R.id.rv_route);
        waitFor(() -> rows.getAdapter().getItemCount() == 2);

        // The calendar opens for OPEN_CALENDAR with the terId as a string and a start time 90 days
        // before today.
        click(list, R.id.iv_head_right);
        ShadowActivity.IntentForResult toCalendar = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(RouteActivity.OPEN_CALENDAR, toCalendar.requestCode);
        assertEquals("1003", toCalendar.intent.getStringExtra("terId"));
        CalendarActivity calendar = start(CalendarActivity.class, toCalendar.intent).get();
        LocalDate first = LocalDate.parse(toCalendar.intent.getStringExtra("startTime").substring(0, 10));
        assertEquals(now.toLocalDate().minusDays(90), first);
        // The day of a trip shows a dot. Picking it finishes the calendar with that whole day,
        // 00:00:00 to 23:59:59, as the range.
        View day = cell(calendar, first, picked.toLocalDate());
        waitFor(() -> seen(day, R.id.tv_dot) == View.VISIBLE);
        day.performClick();
        assertTrue(calendar.isFinishing());
        Intent result = shadowOf(calendar).getResultIntent();
        assertEquals(picked.toLocalDate() + " 00:00:00 " + picked.toLocalDate() + " 23:59:59",
                result.getStringExtra("startTime") + " " + result.getStringExtra("endTime"));

        // The result is handed back to the list by hand, and the list reloads to that day's single
        // trip.
        shadowOf(list).receiveResult(toCalendar.intent, shadowOf(calendar).getResultCode(), result);
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals(picked.format(SECONDS), text(row(rows, 0), R.id.tv_route_start_time));
    }

    @Test
    public void calendarOffersOnlyTheWindowsDays() throws Exception {
        // A window running from one morning to an evening two months later spans three calendar
        // months, titled from the first.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalendarActivity.class)
                .putExtra("terId", "1001").putExtra("startTime", "2026-10-15 08:00:00").putExtra("endTime", "2026-12-10 20:00:00");
        CalendarActivity calendar = start(CalendarActivity.class, intent).get();
        LocalDate first = LocalDate.of(2026, 10, 15);
        RecyclerView months = calendar.findViewById(R.id.rv_calendar);
        assertEquals(3, months.getAdapter().getItemCount());
        assertEquals("2026年10月", text(row(months, 0), R.id.tv_calendar_title));
        // A day inside the window that has a trip gets a visible dot; the next day, without one,
        // keeps its dot invisible.
        View trip = cell(calendar, first, LocalDate.of(2026, 10, 17));
        waitFor(() -> seen(trip, R.id.tv_dot) == View.VISIBLE);
        assertEquals(View.INVISIBLE, seen(cell(calendar, first, LocalDate.of(2026, 10, 18)), R.id.tv_dot));
        // before the window (10-11 has a trip) and after it: grey, no dot, no pick
        String[] greyDays = {"2026-10-11", "2026-10-14", "2026-12-11"};
        for (String grey : greyDays) {
            View cell = cell(calendar, first, LocalDate.parse(grey));
            // Grey is 0xFFCCCCCC. Clicking a grey day must leave the calendar open.
            assertEquals(0xFFCCCCCC, ((TextView) cell.findViewById(R.id.tv_date)).getCurrentTextColor());
            assertEquals(View.INVISIBLE, seen(cell, R.id.tv_dot));
            cell.performClick();
            assertFalse(calendar.isFinishing());
        }
        // The window's last day can still be picked, and its end is that day's 23:59:59, past the
        // window's own end hour.
        cell(calendar, first, LocalDate.of(2026, 12, 10)).performClick();
        assertEquals("2026-12-10 23:59:59", shadowOf(calendar).getResultIntent().getStringExtra("endTime"));
    }

    @Test
    @Config(qualifiers = "de") // German writes decimals with a comma
    public void rangeChecksMileageAndStops() throws Exception {
        // Animation frames wait for the looper clock, as in the playback test.
        ShadowChoreographer.setPaused(true);
        // Device 1004 has no track in the default range, so confirming shows the no-track toast.
        TrailReplayActivity activity = open("map_open_trail_replay", 1004, TrailReplayActivity.class).get();
        BaiduMap map = map(activity);
        SeekBar bar = activity.findViewById(R.id.sb_play_progress);
        click(activity, R.id.btn_playback_confirm);
        runUntil(() -> "该时间段无轨迹".equals(ShadowToast.getTextOfLatestToast()));

        // Times are cut to the minute to match the MINUTES-formatted fields.
        LocalDateTime now = LocalDateTime.now().withSecond(0).withNano(0);
        // The yesterday option ends at 23:59 of yesterday; the custom option shows the time
        // fields.
        click(activity, R.id.radiobutton_yesterday_route);
        assertEquals(now.toLocalDate().minusDays(1) + " 23:59", text(activity, R.id.tv_playback_end_time));
        click(activity, R.id.radiobutton_custom_route);
        assertEquals(View.VISIBLE, seen(activity, R.id.rl_playback_time));
        // Each bad range gives its own toast and leaves the selector shown: a start after the end,
        // a start more than 90 days back, and an unparsable start, which ends with the no-track
        // message.
        String[][] ranges = {
                {now.format(MINUTES), now.minusHours(1).format(MINUTES), "开始时间不能大于结束时间"},
                {now.minusDays(91).format(MINUTES), now.format(MINUTES), "只能查询最近90天的轨迹"},
                {"abc", now.format(MINUTES), "该时间段无轨迹"}};
        for (String[] range : ranges) {
            ShadowToast.reset();
            ((TextView) activity.findViewById(R.id.tv_playback_start_time)).setText(range[0]);
            ((TextView) activity.findViewById(R.id.tv_playback_end_time)).setText(range[1]);
            click(activity, R.id.btn_playback_confirm);
            runUntil(() -> range[2].equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(View.VISIBLE, seen(activity, R.id.include_trail_replay_select));
        }

        // stays of the end points and of 299 s mark no stop; 0.002° of latitude is 0.222 km
        addTrip(1004, now.minusMinutes(30), 400, 300, 299, 0, 500);
        ((TextView) activity.findViewById(R.id.tv_playback_start_time)).setText(now.minusHours(1).format(MINUTES));
        ((TextView) activity.findViewById(R.id.tv_playback_end_time)).setText(now.format(MINUTES));
        // Five points 0.002 degrees apart give four legs of 0.222 km, 0.888 in total, shown as
        // 0.89km with a dot even under the German locale. The progress bar's max is 4.
        click(activity, R.id.btn_playback_confirm);
        runUntil(() -> bar.getMax() == 4);
        assertEquals("0.89km", text(activity, R.id.tv_playback_total_journey));
        // At the end the real distance equals the total. One step back, on point 3, three legs
        // give 0.666, shown as 0.67km.
        runUntil(() -> bar.getProgress() == 4 && "0.89km".equals(text(activity, R.id.tv_playback_real_journey)));
        // Waits out the 300 ms guard before the previous button, as press does.
        Thread.sleep(310);
        click(activity, R.id.iv_previous_button);
        assertEquals("0.67km", text(activity, R.id.tv_playback_real_journey));
        // the moving marker stands on point 3 now
        int[] points = {0, 1, 2, 4};
        int[] stops = {0, 1, 0, 0};
        for (int i = 0; i < points.length; i++) {
            assertEquals(stops[i], markers(map, 2, new LatLng(39.90 + 0.002 * points[i], 116.39)).size());
        }
    }
}
