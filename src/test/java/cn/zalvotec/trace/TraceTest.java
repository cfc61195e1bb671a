/*
 * Tests the trace screen that guides the phone's user to device 1001. Before each test the static
 * state of the map and navigation SDKs is cleared and fine location is granted. open() fetches the
 * device record through the device component, then starts the screen through the trace component.
 * phoneAt() feeds a GPS fix and waits for the loading dialog to close. The tests compare
 * distances, address, status and the navigation intents against the device record and the
 * converted phone position, and they move the device on the tracker server to check that polling
 * picks up the change.
 */
package cn.zalvotec.trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.mapbase.baudu.BaiduMapView;
import cn.zalvotec.trace.ui.BNGuideActivity;
import cn.zalvotec.trace.ui.TraceActivity;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.navisdk.adapter.BaiduNaviManagerFactory;
import com.billy.cc.core.component.CC;
import com.bj.jhwlkj.ytcl.AppTestBase;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.time.Duration;

import trackerserver.TrackerServer;

public class TraceTest extends AppTestBase {

    /**
     * Positions match the rows of the provider popup, which navigate() selects by index.
     */
    private static final String[] PROVIDERS = {"内置导航", "百度地图导航", "高德地图导航", "腾讯地图导航"};
    private ActivityController<TraceActivity> mScreen;
    private Device mDevice;

    /** A fresh app start: the map and navigation SDKs keep their state in statics. */
    @Before
    public void freshSdks() throws Exception {
        // Nulling these static fields through reflection makes each test start with uninitialised
        // SDKs. getDeclaredField throws if a field of that name isn't there.
        for (Class<?> type : new Class<?>[]{BaiduMapView.class, BaiduNaviManagerFactory.class}) {
            Field field = type.getDeclaredField(type == BaiduMapView.class ? "sContext" : "sEngine");
            field.setAccessible(true);
            field.set(null, null);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void closeScreen() throws Exception {
        // mScreen is null when a test has already destroyed its screen itself.
        finishComponentCalls();
        if (mScreen != null) {
            mScreen.pause().stop().destroy();
        }
    }

    /** Opens the trace screen of device 1001 as the device sheet does. */
    private TraceActivity open() throws Exception {
        // mDevice comes back from the device component, so it holds the coordinates that the later
        // assertions compare with the screen.
        Device device = new Device();
        device.TerId = 1001;
        mDevice = CC.obtainBuilder("component_device").setActionName("device_get_device_digital_by_terid")
                .addParam("map_key_selected_device", device).build().call().getDataItem("device_key_device_digital");
        assertTrue(CC.obtainBuilder("component_trace").setActionName("trace_open_trace")
                .addParam("map_key_selected_device", mDevice).build().call().isSuccess());
        Intent intent = nextStarted();
        assertEquals(TraceActivity.class.getName(), intent.getComponent().getClassName());
        mScreen = Robolectric.buildActivity(TraceActivity.class, intent).setup();
        return mScreen.get();
    }

    /** The phone reports a fix; the screen fills in once the map has planned and looked up. */
    private static void phoneAt(TraceActivity activity, double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // Stamping the fix with the current time makes it a recent position.
        fix.setTime(System.currentTimeMillis());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(fix);
        // The method returns only when the loading dialog has closed, after the map has planned
        // the route and looked up the address.
        waitFor(() -> !activity.mLoadingDialog.isShow());
    }

    private static String text(TraceActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String km(double metres) {
        // Metres become kilometres, rounded half up to one decimal: 1250 m gives "1.3", 1240 m
        // gives "1.2".
        return BigDecimal.valueOf(metres / 1000.0).setScale(1, BigDecimal.ROUND_HALF_UP).toString();
    }

    /** Picks a provider from the list and presses navigate; returns what was started. */
    private static Intent navigate(TraceActivity activity, int provider) {
        activity.findViewById(R.id.ll_nav_select).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        // performItemClick needs a view, so one is built from the adapter for that position. The
        // id passed is the position too.
        list.performItemClick(list.getAdapter().getView(provider, null, list), provider, provider);
        assertEquals(PROVIDERS[provider], text(activity, R.id.text_nav_select));
        assertFalse(popup.isShowing());
        activity.findViewById(R.id.device_nav).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The result is null when the click started nothing, as providerRules asserts for
        // providers whose app is missing.
        return nextStarted();
    }

    @Test
    public void traceShowsDistancesAddressAndStatusOnceTheMapReports() throws Exception {
        TraceActivity activity = open();
        assertEquals("导航到车辆", text(activity, R.id.tv_title));
        assertTrue(activity.mLoadingDialog.isShow());
        assertEquals("", text(activity, R.id.device_distance_line));

        phoneAt(activity, 39.92, 116.40);
        // The phone's GPS fix is converted into Baidu coordinates before it is compared with the
        // car's BLatitude/BLongitude.
        LatLng phone = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS)
                .coord(new LatLng(39.92, 116.40)).convert();
        LatLng car = new LatLng(mDevice.BLatitude, mDevice.BLongitude);
        // The corner takes the car's latitude and the phone's longitude. device_distance is
        // therefore the two legs of an L-shaped path, while device_distance_line is the straight
        // line.
        LatLng corner = new LatLng(car.latitude, phone.longitude);
        assertEquals(km(DistanceUtil.getDistance(phone, car)), text(activity, R.id.device_distance_line));
        assertEquals(km(DistanceUtil.getDistance(phone, corner) + DistanceUtil.getDistance(corner, car)),
                text(activity, R.id.device_distance));
        assertTrue(text(activity, R.id.device_address).startsWith("地址：北京市东城区天安门广场附近"));
        assertEquals("停车", text(activity, R.id.device_status));

        // the car moves: the next poll looks up the address of where it is now
        JsonObject moved = TrackerServer.device(1001);
        // Both the raw and the B coordinate pairs move to the new place, so whichever pair the
        // screen reads sees it.
        for (String key : new String[]{"Latitude", "BLatitude"}) {
            moved.addProperty(key, 31.2397);
        }
        for (String key : new String[]{"Longitude", "BLongitude"}) {
            moved.addProperty(key, 121.4998);
        }
        // Advancing the clock by 30 s lets the screen's next poll run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitFor(() -> text(activity, R.id.device_address).startsWith("地址：上海市浦东新区陆家嘴环路"));

        // closed, the screen no longer takes updates
        mScreen.pause().stop().destroy();
        mScreen = null;
        // Once the screen is destroyed, a call to the dynamic trace component fails.
        assertFalse(CC.obtainBuilder("component_dynamic_trace").build().call().isSuccess());
    }

    @Test
    public void eachProviderNavigatesAndTheGuideFollowsTheCar() throws Exception {
        // With storage mounted the navigation engine can start. providerRules relies on the
        // unmounted case.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Installing these packages lets the three external providers find their apps.
        for (String app : new String[]{"com.baidu.BaiduMap", "com.autonavi.minimap", "com.tencent.map"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        TraceActivity activity = open();
        assertTrue(BaiduNaviManagerFactory.getBaiduNaviManager().isInited());
        phoneAt(activity, 39.92, 116.40);
        LatLng phone = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS)
                .coord(new LatLng(39.92, 116.40)).convert();
        Intent guide = navigate(activity, 0);
        assertEquals(BNGuideActivity.class.getName(), guide.getComponent().getClassName());
        Intent baidu = navigate(activity, 1);
        // The Baidu intent carries the B coordinates, while the Gaode and Tencent intents below
        // use the raw Latitude/Longitude.
        assertEquals("geo:" + mDevice.BLatitude + "," + mDevice.BLongitude, baidu.getData().toString());
        Intent gaode = navigate(activity, 2);
        assertEquals("com.autonavi.minimap", gaode.getPackage());
        assertEquals("androidamap://navi?sourceApplication=CloudMap&lat=" + mDevice.Latitude + "&lon="
                + mDevice.Longitude + "&dev=0&style=2", gaode.getDataString());
        Intent tencent = navigate(activity, 3);
        // Tencent's start point is the phone's fix after conversion, not the raw GPS values.
        assertEquals("qqmap://map/routeplan?type=drive&from=我的位置&fromcoord=" + phone.latitude + ","
                + phone.longitude + "&to=终点&tocoord=" + mDevice.Latitude + "," + mDevice.Longitude,
                tencent.getDataString());

        // the guide goes from the phone to the car, and moves its end when the car moves
        ActivityController<BNGuideActivity> guideScreen = Robolectric.buildActivity(BNGuideActivity.class, guide).setup();
        // The route text is the guide container's first child.
        TextView route = (TextView) guideScreen.get().<android.view.ViewGroup>findViewById(R.id.fl_container_guide).getChildAt(0);
        assertEquals("起点 " + phone.latitude + "," + phone.longitude + "\n终点 " + mDevice.BLatitude + ","
                + mDevice.BLongitude, route.getText().toString());
        // Only BLatitude changes, so the route end should become 39.93 with the longitude
        // unchanged.
        TrackerServer.device(1001).addProperty("BLatitude", 39.93);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitFor(() -> route.getText().toString().endsWith("终点 39.93," + mDevice.BLongitude));
        guideScreen.pause().stop().destroy();
    }

    @Test
    public void providerRules() throws Exception {
        TraceActivity activity = open();
        // no distance yet: nothing happens
        assertEquals(PROVIDERS[0], text(activity, R.id.text_nav_select));
        activity.findViewById(R.id.device_nav).performClick();
        assertNull(ShadowToast.getLatestToast());
        // the device's position comes back before the phone's: no route can be planned yet
        long end = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > end);
        assertTrue(activity.mLoadingDialog.isShow());

        phoneAt(activity, 39.92, 116.40);
        // storage not mounted: the engine was never started
        activity.findViewById(R.id.device_nav).performClick();
        assertEquals("导航未初始化", ShadowToast.getTextOfLatestToast());
        String[] missing = {"您尚未安装百度地图", "您尚未安装高德地图", "您尚未安装腾讯地图"};
        // Starting at 1 skips the built-in guide. missing[i - 1] lines up with the three external
        // providers.
        for (int i = 1; i < PROVIDERS.length; i++) {
            assertNull(navigate(activity, i));
            assertEquals(missing[i - 1], ShadowToast.getTextOfLatestToast());
        }
    }
}
