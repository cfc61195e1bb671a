/*
 * Drives the map component through CC calls under Robolectric. It builds the device map and alarm
 * map fragments, hosts each in a bare FragmentActivity, and checks markers, circles, lines, camera
 * and controls against the server's device table. A dynamic component registered as
 * component_dynamic_app stands in for the main screen: it records every action and device the map
 * sends, and the tests query those records. Setup grants fine location and simulates a GPS fix,
 * whose converted coordinate is kept as the phone's position. Teardown finishes component calls,
 * unregisters the recorder and tears down any hosted activity.
 */
package cn.zalvotec.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.bean.User;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;
import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IDynamicComponent;
import com.bj.jhwlkj.ytcl.AppTestBase;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import trackerserver.TrackerServer;

public class MapModuleTest extends AppTestBase {

    /**
     * Two logins passed as user_key_user: the tests open the multi-device map with AGENT and the
     * single-device map, with a selected device, with USER.
     */
    private static final User AGENT = new User("zhangsan", "123456", "agent", "1", "101");
    private static final User USER = new User("lisi", "654321", "user", "3", "102");

    /** What the map sent to the main screen: action name and device. */
    private final List<Object[]> mAppCalls = new CopyOnWriteArrayList<>();
    /**
     * Each call is recorded as {action name, device param or null} and then answered at once with
     * a success result through sendCCResult.
     */
    private final IDynamicComponent mApp = new IDynamicComponent() {
        @Override
        public String getName() {
            return "component_dynamic_app";
        }

        @Override
        public boolean onCall(CC cc) {
            mAppCalls.add(new Object[]{cc.getActionName(), cc.getParamItem("map_key_selected_device")});
            CC.sendCCResult(cc.getCallId(), CCResult.success());
            return false;
        }
    };
    /**
     * Activity hosting the fragment under test; show sets it and closeHost tears it down, and it
     * stays null in a test that never shows a fragment.
     */
    private ActivityController<FragmentActivity> mHost;
    /**
     * The phone fix after conversion from GPS into the map's coordinates; the location layer and
     * the locate button's midpoint are checked against it.
     */
    private LatLng mPhone;

    /** Each test is a fresh app start: the map SDK context kept in a static from an earlier test goes. */
    @Before
    public void phoneAndMainScreen() throws Exception {
        forgetMapSdkContext();
        CC.registerComponent(mApp);
        // The location permission is granted so that the simulated fix below can reach the app's
        // location requests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.92);
        fix.setLongitude(116.40);
        fix.setTime(System.currentTimeMillis());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(fix);
        // The raw fix is 39.92, 116.40, but the map works in converted coordinates, so the same
        // point is run through CoordinateConverter from GPS, and near() compares against the
        // converted value.
        mPhone = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(new LatLng(39.92, 116.40)).convert();
    }

    @After
    public void closeHost() throws Exception {
        // Pending component calls are finished while the recorder is still registered, and only
        // then is it removed.
        finishComponentCalls();
        CC.unregisterComponent(mApp);
        if (mHost != null) {
            // Tear-down in lifecycle order: pause, stop, destroy. The fragment and its MapView go
            // through their lifecycle callbacks before the next test.
            mHost.pause().stop().destroy();
        }
    }

    /**
     * Calls component_map with two params. Tests that need only one pass an empty key2 and a null
     * value2.
     */
    private static CCResult map(String action, String key, Object value, String key2, Object value2) {
        return CC.obtainBuilder("component_map").setActionName(action)
                .addParam(key, value).addParam(key2, value2).build().call();
    }

    /**
     * Looks up the filled Device for a terminal id through component_device. The map actions take
     * that Device as map_key_selected_device.
     */
    private static Device device(int terId) {
        Device device = new Device();
        device.TerId = terId;
        return CC.obtainBuilder("component_device").setActionName("device_get_device_digital_by_terid")
                .addParam("map_key_selected_device", device).build().call().getDataItem("device_key_device_digital");
    }

    /** Shows the fragment in an activity and lets the map load. */
    private BaiduMap show(Fragment fragment) {
        // setup runs create, start and resume, so the fragment is added to a resumed host.
        mHost = Robolectric.buildActivity(FragmentActivity.class).setup();
        // commitNow attaches the fragment synchronously, so its view exists. Idling the main
        // looper then runs the work the map posted while loading.
        mHost.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return mapView(fragment).getMap();
    }

    private static MapView mapView(Fragment fragment) {
        // The MapView is taken as the first child of rl_map_container. This depends on the
        // fragment placing it there.
        return (MapView) ((ViewGroup) fragment.getView().findViewById(R.id.rl_map_container)).getChildAt(0);
    }

    /**
     * Collects the map's markers at one z-index. In these tests, 1 holds device or alarm markers
     * and 2 holds the selected-device marker.
     */
    private static List<Marker> markers(BaiduMap map, int zIndex) {
        List<Marker> markers = new ArrayList<>();
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof Marker && overlay.getZIndex() == zIndex) {
                markers.add((Marker) overlay);
            }
        }
        return markers;
    }

    /**
     * Returns the first overlay of the type in the map's overlay order, or null. Checks on a
     * single circle or line rely on there being at most one.
     */
    private static <T extends Overlay> T overlay(BaiduMap map, Class<T> type) {
        for (Overlay overlay : map.getOverlays()) {
            if (type.isInstance(overlay)) {
                return type.cast(overlay);
            }
        }
        return null;
    }

    /** Device markers: those standing where a device of the server stands. */
    private static int deviceMarkers(BaiduMap map) {
        // Counts z-index 1 markers whose position exactly equals some server device's BLatitude
        // and BLongitude. Markers elsewhere, such as cluster markers, are not counted. The exact
        // double comparison holds because the marker is expected at the very value the server
        // sent.
        int n = 0;
        for (Marker marker : markers(map, 1)) {
            for (JsonElement e : TrackerServer.table("devices")) {
                JsonObject d = e.getAsJsonObject();
                if (d.get("BLatitude").getAsDouble() == marker.getPosition().latitude
                        && d.get("BLongitude").getAsDouble() == marker.getPosition().longitude) {
                    n++;
                    // The break stops one marker from counting twice when two devices share a
                    // position.
                    break;
                }
            }
        }
        return n;
    }

    private static void tap(MapView view, LatLng at) {
        // Projects the coordinate to screen pixels, then sends a down and an up with the same time
        // and point, which the map handles as a tap there.
        Point p = view.getMap().getProjection().toScreenLocation(at);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, p.x, p.y, 0));
    }

    private static void near(LatLng expected, LatLng actual) {
        // A tolerance of 1e-6 degrees, about 0.11 m of latitude, absorbs rounding in camera
        // targets and marker positions.
        assertEquals(expected.latitude, actual.latitude, 1e-6);
        assertEquals(expected.longitude, actual.longitude, 1e-6);
    }

    private boolean sentToApp(String action, int terId) {
        for (Object[] call : mAppCalls) {
            Device d = (Device) call[1];
            // terId 0 asks for a call with a null device; any other terId asks for a device with
            // that TerId. For example, sentToApp(a, 0) matches only a call with action a and no
            // device.
            if (call[0].equals(action) && (terId == 0 ? d == null : d != null && d.TerId == terId)) {
                return true;
            }
        }
        return false;
    }

    private Object[] lastAppCall() {
        // The most recent recorded call; throws IndexOutOfBoundsException when nothing has been
        // recorded yet.
        return mAppCalls.get(mAppCalls.size() - 1);
    }

    private long receivedBy(int terId) {
        // Counts dynamic_main_receive_selected_device calls carrying that TerId, so repeated
        // deliveries of one device show up as a number.
        return mAppCalls.stream().filter(c -> c[0].equals("dynamic_main_receive_selected_device")
                && c[1] != null && ((Device) c[1]).TerId == terId).count();
    }

    @Test
    public void deviceMapShowsPollsAndSelectsDevices() {
        // Agent login with no selected device: the map is expected to show every device on the
        // server.
        Fragment fragment = map("map_get_device_map_fragment", "user_key_user", AGENT, "map_key_selected_device", null)
                .getDataItem("map_key_device_fragment");
        BaiduMap map = show(fragment);
        // Waits until 24 markers stand on server device positions, and the location layer sits on
        // the converted phone fix.
        waitFor(() -> deviceMarkers(map) == 24);
        near(mPhone, new LatLng(map.getLocationData().latitude, map.getLocationData().longitude));

        // Moves device 1005 north on the server, then lets 20 s of main-looper time pass so the
        // map's next poll can fetch it. The count must stay 24 while one marker moves to latitude
        // 39.95.
        TrackerServer.device(1005).addProperty("BLatitude", 39.95);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        waitFor(() -> deviceMarkers(map) == 24 && markers(map, 1).stream().anyMatch(m -> m.getPosition().latitude == 39.95));

        // A device marker is expected at this point. The camera zooms in to level 19 so the tap
        // lands on that marker and not on a neighbour.
        LatLng at = new LatLng(39.91212, 116.395679);
        map.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(at, 19));
        tap(mapView(fragment), at);
        assertTrue(sentToApp("dynamic_main_action_device", 1001));
        // Tapping device 1001 sends dynamic_main_action_device at once. Selecting it then draws a
        // circle and delivers the device to the main screen. The z-index 2 marker and the camera
        // end on the tapped point at zoom 17, not the 19 set before the tap.
        waitFor(() -> overlay(map, Circle.class) != null && sentToApp("dynamic_main_receive_selected_device", 1001));
        near(at, markers(map, 2).get(0).getPosition());
        near(at, map.getMapStatus().target);
        assertEquals(17, map.getMapStatus().zoom, 0);
        // Waits until some device handed to the main screen carries an address beginning with the
        // expected place text, filled in after selection.
        waitFor(() -> {
            for (Object[] call : mAppCalls) {
                Device d = (Device) call[1];
                if (d != null && d.address != null && d.address.startsWith("北京市东城区天安门广场附近")) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void deviceMapControlsInSingleMode() {
        // USER login with device 1003 selected: the single-device map.
        Device device = device(1003);
        Fragment fragment = map("map_get_device_map_fragment", "user_key_user", USER, "map_key_selected_device", device)
                .getDataItem("map_key_device_fragment");
        BaiduMap map = show(fragment);
        // The map fills address into the very Device passed in, so the test waits on that object,
        // its circle and the phone's location data before pressing any control.
        waitFor(() -> device.address != null && overlay(map, Circle.class) != null && map.getLocationData() != null);
        View root = fragment.getView();
        LatLng car = new LatLng(device.BLatitude, device.BLongitude);

        // Zoom controls step one level from 17: in to 18, then out back to 17.
        root.findViewById(R.id.rl_zoomin).performClick();
        assertEquals(18, map.getMapStatus().zoom, 0);
        root.findViewById(R.id.rl_zoomout).performClick();
        assertEquals(17, map.getMapStatus().zoom, 0);

        // The locate button alternates. The first press targets the midpoint of car and phone,
        // averaged per coordinate; the second targets the car itself at zoom 17.
        root.findViewById(R.id.device_location).performClick();
        near(new LatLng((car.latitude + mPhone.latitude) / 2, (car.longitude + mPhone.longitude) / 2), map.getMapStatus().target);
        root.findViewById(R.id.device_location).performClick();
        near(car, map.getMapStatus().target);
        assertEquals(17, map.getMapStatus().zoom, 0);

        // The traffic and map-type controls keep the map and their check boxes in step. A second
        // map-type press returns to the normal map.
        root.findViewById(R.id.rl_lukuang).performClick();
        assertTrue(map.isTrafficEnabled());
        assertTrue(((CheckBox) root.findViewById(R.id.cb_lukuang)).isChecked());
        root.findViewById(R.id.rl_map_type).performClick();
        assertEquals(BaiduMap.MAP_TYPE_SATELLITE, map.getMapType());
        assertTrue(((CheckBox) root.findViewById(R.id.cb_map_type)).isChecked());
        root.findViewById(R.id.rl_map_type).performClick();
        assertEquals(BaiduMap.MAP_TYPE_NORMAL, map.getMapType());

        // The panorama control is shown, but this point has no street view, so pressing it shows
        // the realtime_text_no_streetview toast.
        assertEquals(View.VISIBLE, root.findViewById(R.id.rl_panorama).getVisibility());
        root.findViewById(R.id.rl_panorama).performClick();
        assertEquals(fragment.getString(R.string.realtime_text_no_streetview), ShadowToast.getTextOfLatestToast());

        // Focusing street view stretches the top container to MATCH_PARENT and sends
        // dynamic_main_action_device with no device. Unfocusing shrinks it to height 0 and sends
        // the selected Device again, the same instance.
        View top = root.findViewById(R.id.rl_top_container);
        root.findViewById(R.id.cb_focus_street_view).performClick();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, top.getLayoutParams().height);
        assertEquals("dynamic_main_action_device", lastAppCall()[0]);
        assertNull(lastAppCall()[1]);
        root.findViewById(R.id.cb_focus_street_view).performClick();
        assertEquals(0, top.getLayoutParams().height);
        assertEquals(device, lastAppCall()[1]);
    }

    @Test
    public void dynamicMapAnswersOnlyWhileResumed() {
        Fragment fragment = map("map_get_device_map_fragment", "user_key_user", AGENT, "map_key_selected_device", null)
                .getDataItem("map_key_device_fragment");
        BaiduMap map = show(fragment);
        waitFor(() -> deviceMarkers(map) == 24);

        Device device = device(1002);
        // component_dynamic_map reaches the shown fragment. Refreshing with device 1002 moves the
        // camera onto it and draws exactly one z-index 2 marker.
        assertTrue(CC.obtainBuilder("component_dynamic_map").setActionName("dynamic_map_refresh_selected_device")
                .addParam("map_key_selected_device", device).build().call().isSuccess());
        near(new LatLng(device.BLatitude, device.BLongitude), map.getMapStatus().target);
        assertEquals(1, markers(map, 2).size());

        // open_close_loop with the agent removes the selection marker, and all 24 device markers
        // come back.
        assertTrue(CC.obtainBuilder("component_dynamic_map").setActionName("dynamic_map_open_close_loop")
                .addParam("user_key_user", AGENT).build().call().isSuccess());
        assertEquals(0, markers(map, 2).size());
        waitFor(() -> deviceMarkers(map) == 24);

        // While the host is paused the same action fails, so the fragment answers only when
        // resumed. The host is resumed again before teardown pauses it.
        mHost.pause();
        assertFalse(CC.obtainBuilder("component_dynamic_map")
                .setActionName("dynamic_map_open_close_loop").build().call().isSuccess());
        mHost.resume();
    }

    @Test
    public void alarmMapShowsThePointWithItsControls() {
        // An empty or null msg_key_latlog makes the alarm fragment call fail.
        assertFalse(map("map_get_alarm_map_fragment", "msg_key_latlog", "", "", null).isSuccess());
        assertFalse(map("map_get_alarm_map_fragment", "msg_key_latlog", null, "", null).isSuccess());

        // A "lat,lng" string such as "39.9,116.4" puts a z-index 1 marker on that point and
        // centres the camera there at zoom 15.
        Fragment fragment = map("map_get_alarm_map_fragment", "msg_key_latlog", "39.9,116.4", "", null)
                .getDataItem("map_key_alarm_fragment");
        BaiduMap map = show(fragment);
        near(new LatLng(39.9, 116.4), markers(map, 1).get(0).getPosition());
        near(new LatLng(39.9, 116.4), map.getMapStatus().target);
        assertEquals(15, map.getMapStatus().zoom, 0);
        View root = fragment.getView();
        // The alarm map hides the device-locate button, and zoom out steps from 15 to 14.
        assertEquals(View.GONE, root.findViewById(R.id.device_location).getVisibility());
        root.findViewById(R.id.rl_zoomout).performClick();
        assertEquals(14, map.getMapStatus().zoom, 0);
        // The traffic and map-type controls work on the alarm map as on the device map.
        root.findViewById(R.id.rl_lukuang).performClick();
        root.findViewById(R.id.rl_map_type).performClick();
        assertTrue(map.isTrafficEnabled());
        assertEquals(BaiduMap.MAP_TYPE_SATELLITE, map.getMapType());
    }

    @Test
    public void fenceIsReadAsLatLngRadius() {
        // The selected device's fence is read from the server as a centre and radius. The expected
        // circle is centred at 31.2354, 121.4737 with radius 800 and fill alpha 30 at the starting
        // zoom.
        Device device = device(1003);
        Fragment fragment = map("map_get_device_map_fragment", "user_key_user", USER, "map_key_selected_device", device)
                .getDataItem("map_key_device_fragment");
        BaiduMap map = show(fragment);
        waitFor(() -> overlay(map, Circle.class) != null);
        Circle circle = overlay(map, Circle.class);
        near(new LatLng(31.2354, 121.4737), circle.getCenter());
        assertEquals(800, circle.getRadius());
        assertEquals(Color.argb(30, 255, 0, 0), circle.getFillColor());
        // A polyline joins the fence centre, point 0, to the device position, point 1.
        Polyline line = overlay(map, Polyline.class);
        near(circle.getCenter(), line.getPoints().get(0));
        near(new LatLng(device.BLatitude, device.BLongitude), line.getPoints().get(1));

        // One zoom step in changes the circle's fill alpha from 30 to 10.
        map.animateMapStatus(MapStatusUpdateFactory.zoomIn());
        assertEquals(Color.argb(10, 255, 0, 0), overlay(map, Circle.class).getFillColor());

        // Selecting device 1017 removes the circle at once. It is still absent after the main
        // screen has received 1017 three times, so no circle is drawn for that device.
        Device other = device(1017);
        CC.obtainBuilder("component_dynamic_map").setActionName("dynamic_map_refresh_selected_device")
                .addParam("map_key_selected_device", other).build().call();
        assertNull(overlay(map, Circle.class));
        waitFor(() -> receivedBy(1017) == 3);
        assertNull(overlay(map, Circle.class));

        // clearing the selection twice keeps the one device on the map
        for (int i = 0; i < 2; i++) {
            CC.obtainBuilder("component_dynamic_map").setActionName("dynamic_map_refresh_selected_device").build().call();
        }
        // After two refreshes with no device param, the USER map shows exactly one device marker.
        assertEquals(1, deviceMarkers(map));
    }

    @Test
    public void moreThanFiftyDevicesAreClustered() {
        // Adds 26 devices for agent 1, each 0.004 degrees north and 0.006 degrees east of the
        // last. Together with the 24 already counted that makes 50, so device 2025 ends at 39.95,
        // 116.45.
        for (int i = 0; i < 26; i++) {
            JsonObject d = new JsonObject();
            d.addProperty("TerId", 2000 + i);
            d.addProperty("TerName", "新增" + i);
            d.addProperty("AgentID", 1);
            d.addProperty("RunStatus", 1);
            d.addProperty("BLatitude", 39.85 + i * 0.004);
            d.addProperty("BLongitude", 116.30 + i * 0.006);
            TrackerServer.table("devices").add(d);
        }
        Fragment fragment = map("map_get_device_map_fragment", "user_key_user", AGENT, "map_key_selected_device", null)
                .getDataItem("map_key_device_fragment");
        BaiduMap map = show(fragment);
        waitFor(() -> deviceMarkers(map) == 50);
        // At 50 devices every marker stands on its own device, plus one further z-index 1 marker
        // that stands on no device.
        assertEquals(50, markers(map, 1).size() - 1);

        // A 51st device, a copy of 2000 under TerId 2100, is added. After the next poll the
        // z-index 1 markers drop below 30, so the devices are shown in clusters.
        JsonObject d = TrackerServer.device(2000).deepCopy();
        d.addProperty("TerId", 2100);
        TrackerServer.table("devices").add(d);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        waitFor(() -> markers(map, 1).size() < 30);
        int clustered = markers(map, 1).size();
        // Zooming to 18 near the group splits clusters, so more z-index 1 markers show than in the
        // clustered view.
        map.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(39.9, 116.4), 18));
        assertTrue(markers(map, 1).size() > clustered);
    }
}
