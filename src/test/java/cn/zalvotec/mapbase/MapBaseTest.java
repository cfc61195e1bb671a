/*
 * Robolectric tests of the Baidu map layer as MapFactory hands it out. Each test gets a freshly
 * built and loaded BaiduMapView and drives it through its drawing, marker, animation, route and
 * location calls. It then checks the overlays on the SDK map or the values its callbacks collect.
 * Overlays are looked up by type, and taps reach markers as real touch events placed through the
 * map projection. Idling the main looper lets posted work finish before the assertions.
 */
package cn.zalvotec.mapbase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zalvotec.map.R;
import cn.zalvotec.mapbase.baudu.BaiduGeolocation;
import cn.zalvotec.mapbase.baudu.BaiduMapView;
import cn.zalvotec.mapbase.baudu.BaiduPanorama;
import cn.zalvotec.mapbase.model.LocationData;
import cn.zalvotec.mapbase.model.MarkerItem;

import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.bj.jhwlkj.ytcl.AppTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class MapBaseTest extends AppTestBase {

    private static final int ICON = R.mipmap.baidumap_device_icon_moving;
    private final Context mApp = RuntimeEnvironment.getApplication();
    /**
     * Two points 0.01 degrees apart in both latitude and longitude, so a moved circle's centre can
     * be told from its first one.
     */
    private final LocationData mA = new LocationData(39.9, 116.4);
    private final LocationData mB = new LocationData(39.91, 116.41);
    /**
     * Both are replaced before every test: the map object under test and the SDK MapView it
     * created, which the tests read overlays from.
     */
    private BaiduMapView mView;
    private MapView mMapView;

    /** A loaded map as the map screens make one; the SDK context kept in a static from an earlier test goes. */
    @Before
    public void map() throws Exception {
        forgetMapSdkContext();
        // The view must exist before any drawing call, and the empty callback means nothing waits
        // on it.
        mView = (BaiduMapView) MapFactory.getMapInstance(mApp);
        mMapView = (MapView) mView.createMapView(mApp, null, () -> { });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Filters the map's current overlays to one class and casts them, so circles, lines and
     * markers are counted apart; the result is a new list taken at call time, not a live view.
     */
    private <T extends Overlay> List<T> overlays(Class<T> type) {
        return mMapView.getMap().getOverlays().stream().filter(type::isInstance).map(type::cast).collect(Collectors.toList());
    }

    /**
     * The point becomes screen pixels through the map's current projection, and a down and then an
     * up are dispatched at that pixel with one timestamp, which the map view takes as a tap on a
     * marker there.
     */
    private void tap(LatLng at) {
        Point p = mMapView.getMap().getProjection().toScreenLocation(at);
        long t = SystemClock.uptimeMillis();
        mMapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        mMapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, p.x, p.y, 0));
    }

    /**
     * The same item goes in as a cluster and then as plain markers; one tap must report its tag
     * exactly once and one zoom-in must still reach the status listener, so the later plain
     * markers keep both listeners working.
     */
    @Test
    public void plainMarkersAfterClustersPassClicksAndZoomsOn() {
        List<Object> clicked = new ArrayList<>();
        List<Float> zooms = new ArrayList<>();
        mView.setOnMapStatusChangeListener(zooms::add);
        List<MarkerItem> items = Collections.singletonList(new MarkerItem(mA, ICON, "car"));
        mView.addMoreMarkerGather(items, clicked::add);
        mView.addMoreMarker(items, 1, clicked::add);
        tap(mA.toLatLng());
        mView.zoomIn(true);
        assertEquals(Arrays.asList("car"), clicked);
        assertEquals(1, zooms.size());
    }

    /**
     * Circles are drawn with alpha 30, yet the moved circle must read back exactly Color.RED, so
     * the colour passed to moveCircle is applied as given; removing by the returned ids must leave
     * only the second circle and the second line.
     */
    @Test
    public void circlesAndLinesDrawnAtOnceKeepTheirIdsAndTakeOpaqueColours() {
        String firstCircle = mView.drawCircle(mA, 100, Color.argb(30, 255, 0, 0));
        String secondCircle = mView.drawCircle(mB, 100, Color.argb(30, 255, 0, 0));
        List<LocationData> points = Arrays.asList(mA, mB);
        String firstLine = mView.drawLine(points, Color.BLUE);
        String secondLine = mView.drawLine(points, Color.BLUE);
        mView.removeCircle(firstCircle);
        mView.removeLine(firstLine);
        mView.moveCircle(secondCircle, mB, Color.RED);
        mView.moveLine(secondLine, points, Color.GREEN);

        List<Circle> circles = overlays(Circle.class);
        assertEquals(1, circles.size());
        assertEquals(mB.latitude, circles.get(0).getCenter().latitude, 0);
        assertEquals(Color.RED, circles.get(0).getFillColor());
        List<Polyline> lines = overlays(Polyline.class);
        assertEquals(1, lines.size());
        assertEquals(Color.GREEN, lines.get(0).getColor());
    }

    /**
     * Two full rounds of clear and redraw must end with three markers and one polyline, so nothing
     * drawn in the first round survives next to the second.
     */
    @Test
    public void markersAndTrailAreDrawnAnewAfterClear() {
        List<MarkerItem> items = Collections.singletonList(new MarkerItem(mB, ICON, "car"));
        for (int i = 0; i < 2; i++) {
            mView.clear();
            mView.setMyLocation(mA, new View(mApp));
            mView.addMoreMarker(items, 1, null);
            mView.initAnimation(mA, mB, ICON, null, MapFactory.SPEED_NORMAL, Color.GREEN);
            mView.jumpToPoint(Arrays.asList(mA, mB), 1, Color.GREEN);
        }
        assertEquals(3, overlays(Marker.class).size());
        assertEquals(1, overlays(Polyline.class).size());
    }

    /**
     * No assertion: the test passes when two seconds of main-looper time, after onDestroy and a
     * further startAnimation call, run without an exception.
     */
    @Test
    public void destroyStopsARunningTrackAnimationAndAStartQueuedBeforeIt() {
        mView.initAnimation(mA, mB, ICON, null, MapFactory.SPEED_NORMAL, Color.GREEN);
        mView.startAnimation();
        mView.onDestroy();
        mView.startAnimation();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Start and end are the same point, so the search must report a single result, false; the
     * distance argument is not checked.
     */
    @Test
    public void routeSearchThatFindsNoRouteReportsFailure() {
        List<Boolean> results = new ArrayList<>();
        mView.initRoutePlanSerach(ICON, ICON, Color.BLUE, (isSuccess, distance) -> results.add(isSuccess));
        mView.serachPlan(mA, mA);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(false), results);
    }

    @Test
    public void fixBeforeStartPositionIsDroppedAndLaterOnesArrive() {
        // The permission grant and the simulated GPS fix let the system location manager answer
        // the client's requests under Robolectric.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.92);
        fix.setLongitude(116.40);
        fix.setTime(System.currentTimeMillis());
        shadowOf(mApp.getSystemService(LocationManager.class)).simulateLocation(fix);
        // The first request runs before startPosition, so its fix has no listener and must be
        // dropped.
        BaiduGeolocation geolocation = new BaiduGeolocation(mApp);
        geolocation.initLocationClient(MapFactory.POSITION_TYPE_ONCE);
        geolocation.requestLocation();
        shadowOf(Looper.getMainLooper()).idle();

        List<LocationData> fixes = new ArrayList<>();
        // Only this second request, made after startPosition, may reach the list, which gives
        // exactly one fix.
        geolocation.startPosition(fixes::add);
        geolocation.requestLocation();
        shadowOf(Looper.getMainLooper()).idle();
        geolocation.stopPosition();
        assertEquals(1, fixes.size());
    }

    /**
     * Setting a real place and then null must leave the first child showing the fixed default id
     * asserted below, not the earlier place.
     */
    @Test
    public void nullPlaceShowsTheDefaultStreetView() {
        BaiduPanorama panorama = new BaiduPanorama();
        ViewGroup view = (ViewGroup) panorama.creactPanoramaView(mApp);
        panorama.setPanorama(mA);
        panorama.setPanorama(null);
        assertEquals("0100220000130817164838355J5", ((TextView) view.getChildAt(0)).getText().toString());
    }
}
