/*
 * Adapts the Baidu map SDK to the IMapView interface. createMapView builds the MapView and
 * BaiduMap that most other methods then use, so it has to run before them, and onDestroy drops
 * both. Single markers, circles and polylines are added as SDK overlays and kept in maps under
 * string ids, which callers pass back later to move or remove them. Batches of markers live in
 * mManyMarkers, keyed by the SDK Marker, so the marker-click handler can find the item to report;
 * cluster mode replaces this with a ClusterManager that takes over the map's click and status
 * events. A ValueAnimator moves a marker along a growing trail for track playback, and a
 * RoutePlanSearch draws the first driving route it gets back.
 */
package cn.zalvotec.mapbase.baudu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import androidx.annotation.ColorInt;
import androidx.annotation.IdRes;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import cn.zalvotec.mapbase.IMapView;
import cn.zalvotec.mapbase.MapFactory;
import cn.zalvotec.mapbase.listener.AnimationListener;
import cn.zalvotec.mapbase.listener.OnMapLoadListener;
import cn.zalvotec.mapbase.listener.OnMapStatusChangeListener;
import cn.zalvotec.mapbase.listener.OnMapTouchListener;
import cn.zalvotec.mapbase.listener.OnMarkerClickListener;
import cn.zalvotec.mapbase.listener.RoutePlanListener;
import cn.zalvotec.mapbase.model.LocationData;
import cn.zalvotec.mapbase.model.MarkerItem;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.clusterutil.clustering.Cluster;
import com.baidu.mapapi.clusterutil.clustering.ClusterItem;
import com.baidu.mapapi.clusterutil.clustering.ClusterManager;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.mapapi.utils.route.BaiduMapRoutePlan;
import com.baidu.mapapi.utils.route.RouteParaOption;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each instance owns one map view and its overlays. Only the Context in sContext is shared between
 * instances.
 */
public class BaiduMapView implements IMapView {
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private OnMapTouchListener mOnMapTouchListener;
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnMapStatusChangeListener mOnMapStatusChangeListener;
    /**
     * Kept in a field so that addMoreMarker can give the map's marker clicks back to this handler
     * after cluster mode has replaced it with the cluster manager.
     */
    private BaiduMap.OnMarkerClickListener mMapMarkerClickListener;
    /**
     * Set by showInfoWindow and only tested against null by the map-click handler. It is never
     * reset, so once any window has been shown, every map click calls hideInfoWindow.
     */
    private InfoWindow mInfoWindow;
    //存marker
    HashMap<String, Marker> mMarkers = new HashMap<>();
    /**
     * Circles are keyed by a random UUID made in drawCircle, because the SDK circle id is not used
     * here.
     */
    HashMap<String, Circle> mCircles = new HashMap<>();
    /**
     * Keyed by the random UUID that drawLine returns. A line that was never drawn has no entry, so
     * its empty id finds nothing.
     */
    HashMap<String, Polyline> mPolylines = new HashMap<>();
    //多点，maker
    ConcurrentHashMap<Marker, MarkerItem> mManyMarkers = new ConcurrentHashMap<>();

    //自己的marker
    private Marker mMyLocationMarker;
    //动画
    private ValueAnimator mAnimator;
    /**
     * Holds the first Context given to any instance. The SDK is initialised with it once, and the
     * cluster manager and the navigation calls also use it.
     */
    private static Context sContext;

    /**
     * The null check means SDKInitializer.initialize runs only for the first instance; the Context
     * passed to later constructors is ignored.
     */
    public BaiduMapView(Context context) {
        if (sContext == null) {
            sContext = context;
            SDKInitializer.initialize(sContext);
        }
    }

    @Override
    public ViewGroup createMapView(Context context, Bundle savedInstanceState, final OnMapLoadListener listener) {
        // The view gets the caller's saved state through onCreate before getMap is called, so the
        // BaiduMap below belongs to an initialised view.
        mMapView = new MapView(context);
        mMapView.onCreate(context, savedInstanceState);
        mBaiduMap = mMapView.getMap();
        //取消旋转
        mBaiduMap.getUiSettings().setRotateGesturesEnabled(false);
        //取消俯仰
        mBaiduMap.getUiSettings().setOverlookingGesturesEnabled(false);
        //开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        // The zoom range starts at 21 for the maximum and 5 for the minimum. setMaxAndMinZoomLevel
        // can widen or narrow it later.
        mBaiduMap.setMaxAndMinZoomLevel(21, 5);
        // listener is called without a null check, so callers must pass a non-null
        // OnMapLoadListener.
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                listener.onMapLoaded();
            }
        });
        // Only markers found in mManyMarkers are reported. Markers from addMarker, the location
        // marker and the track marker are not in that map, so clicks on them reach no listener.
        mMapMarkerClickListener = new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                MarkerItem markerItem = mManyMarkers.get(marker);
                if (mOnMarkerClickListener != null && markerItem != null) {
                    mOnMarkerClickListener.onMarkerClick(markerItem.obj);
                }
                return false;
            }
        };
        mBaiduMap.setOnMarkerClickListener(mMapMarkerClickListener);
        // Any tap on the map, as opposed to a marker, hides the info window once one has been
        // shown.
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (mInfoWindow != null) {
                    mBaiduMap.hideInfoWindow();
                }
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                return false;
            }
        });
        // Touches are forwarded without the MotionEvent, so the listener only learns that a touch
        // happened. A null listener is skipped.
        mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {

                if (mOnMapTouchListener != null) {
                    mOnMapTouchListener.onTouch();
                }
            }
        });
        // The caller attaches this view to its layout; this class never adds it anywhere itself.
        return mMapView;
    }

    @Override
    public void onPause() {
        // The null check makes lifecycle calls made before createMapView or after onDestroy do
        // nothing.
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    @Override
    public void onResume() {
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    public void onDestroy() {
        // A running track animation is cancelled and dropped first, so neither a later frame nor a
        // start queued before destroy reaches the nulled map.
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        mMapView = null;
        mBaiduMap = null;
    }

    @Override
    public void setMapType(boolean isNormal) {
        // true selects the normal map and false the satellite map.
        mBaiduMap.setMapType(isNormal ? BaiduMap.MAP_TYPE_NORMAL : BaiduMap.MAP_TYPE_SATELLITE);
    }

    @Override
    public void setTrafficEnabled(boolean enabled) {
        mBaiduMap.setTrafficEnabled(enabled);
    }

    /**
     * 缩放按钮和比例尺的使能
     */
    @Override
    public void zoomScaleControlsEnable(boolean enable) {
        // Uses mMapView directly, so this needs createMapView to have run.
        mMapView.showZoomControls(enable);
        mMapView.showScaleControl(enable);
    }

    /**
     * 缩放
     */
    @Override
    public void setZoom(float zoomLevel) {
        // The status built here carries only a zoom level, and the change is animated rather than
        // applied at once.
        MapStatus mapStatus = new MapStatus.Builder().zoom(zoomLevel).build();
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
        mBaiduMap.animateMapStatus(mapStatusUpdate);
    }

    @Override
    public String addMarker(MarkerItem markerItem, int zIndex) {
        // Markers from a MarkerItem always get rotation 0; only the resource-id overload with
        // rotate turns the icon.
        LatLng position = markerItem.getPosition();
        BitmapDescriptor bitmapDescriptor = markerItem.getBitmapDescriptor();
        return addOverlay(position, bitmapDescriptor, 0, zIndex);
    }

    @Override
    public String addMarker(LocationData locationData, int resId, int zIndex) {
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(resId);
        return addOverlay(locationData.toLatLng(), bitmapDescriptor, 0, zIndex);
    }

    @Override
    public String addMarker(LocationData locationData, int resId, float rotate, int zIndex) {
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(resId);
        return addOverlay(locationData.toLatLng(), bitmapDescriptor, rotate, zIndex);
    }

    /**
     * 添加marker基础方法
     *
     * @param rotate           方向
     * @param zIndex           显示层
     */
    private String addOverlay(LatLng latLng, BitmapDescriptor bitmapDescriptor, float rotate, int zIndex) {
        // zIndex sets stacking against other overlays, and rotate turns the icon by that many
        // degrees.
        OverlayOptions options = new MarkerOptions().zIndex(zIndex).icon(bitmapDescriptor).rotate(rotate).position(latLng);
        final Marker marker = (Marker) mBaiduMap.addOverlay(options);
        // The SDK id is both the key in mMarkers and the return value, so moveMarker and
        // removeMarker work with exactly what this returns.
        mMarkers.put(marker.getId(), marker);
        return marker.getId();
    }

    @Override
    public void moveMarker(String id, LocationData newLocation) {
        // An unknown or already removed id is ignored.
        Marker marker = mMarkers.get(id);
        if (marker != null) {
            marker.setPosition(newLocation.toLatLng());
        }
    }

    @Override
    public void moveMarker(String id, MarkerItem markerItem) {
        Marker marker = mMarkers.get(id);
        if (marker != null) {
            marker.setIcon(markerItem.getBitmapDescriptor());
            marker.setPosition(markerItem.getPosition());
        }
    }

    @Override
    public boolean removeMarker(String id) {
        // Returns true only when the id was still held. A second removal of the same id returns
        // false.
        boolean isRemoved = false;
        Marker marker = mMarkers.get(id);
        if (marker != null) {
            marker.remove();
            mMarkers.remove(id);
            isRemoved = true;
        }
        return isRemoved;
    }

    @Override
    public void addMoreMarker(List<MarkerItem> listMarker, int zIndex, OnMarkerClickListener listener) {
        // Leaving cluster mode empties the cluster manager and drops it, and gives the map's marker
        // clicks back to this view. The dropped manager passes status changes on until a later
        // setOnMapStatusChangeListener call attaches directly to the map again.
        if (mClusterManager != null) {
            mClusterManager.clearItems();
            mClusterManager.cluster();
            mClusterManager = null;
            mBaiduMap.setOnMarkerClickListener(mMapMarkerClickListener);
        }
        mOnMarkerClickListener = listener;
        // An empty list removes every batch marker up front, so the update loop below finds
        // nothing to walk.
        if (listMarker.isEmpty()) {
            Set<Marker> markers = mManyMarkers.keySet();
            for (Marker m : markers) {
                m.remove();
            }
            mManyMarkers.clear();
        }
        int n = 0;
        Set<Marker> markers = mManyMarkers.keySet();
        for (Marker m : markers) {
            // Once every item has been placed, any marker left over is removed from both the map
            // and the lookup map.
            if (n == listMarker.size()) {
                m.remove();
                mManyMarkers.remove(m);
                continue;
            }
            MarkerItem markerItem = listMarker.get(n);
            m.setIcon(markerItem.getBitmapDescriptor());
            m.setPosition(markerItem.getPosition());
            // Pointing the marker at its new item makes later clicks report the new obj rather
            // than the old one.
            mManyMarkers.replace(m, markerItem);
            n++;
        }
        // This covers list items beyond the number of markers already on the map, drawing each as
        // a new marker with the given zIndex.
        if (listMarker.size() > n) {
            for (int j = n; j < listMarker.size(); j++) {
                MarkerItem markerItem = listMarker.get(j);
                OverlayOptions options = new MarkerOptions().zIndex(zIndex)
                        .icon(markerItem.getBitmapDescriptor())
                        .position(markerItem.getPosition());
                Marker marker = (Marker) mBaiduMap.addOverlay(options);
                mManyMarkers.put(marker, markerItem);
            }
        }
    }

    @Override
    public void addMoreMarker(List<MarkerItem> listMarker, OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
        Set<Marker> markers = mManyMarkers.keySet();
        for (Marker m : markers) {
            m.remove();
        }
        mManyMarkers.clear();
        for (MarkerItem markerItem : listMarker) {
            OverlayOptions options = new MarkerOptions().zIndex(1)
                    .icon(markerItem.getBitmapDescriptor())
                    .position(markerItem.getPosition());
            final Marker marker = (Marker) mBaiduMap.addOverlay(options);
            mManyMarkers.put(marker, markerItem);
        }
    }

    @Override
    public void showInfoWindow(View view, LocationData locationData) {
        // The -70 y offset shifts the window vertically from the point so it does not sit on top
        // of the marker. Only the latest window is kept.
        mInfoWindow = new InfoWindow(view, locationData.toLatLng(), -70);
        mBaiduMap.showInfoWindow(mInfoWindow);
    }

    @Override
    public void hideInfoWindow() {
        mBaiduMap.hideInfoWindow();
    }

    @Override
    public void setCenter(LocationData locationData) {
        // All setCenter overloads keep the current zoom unless a zoom is passed. The variants
        // without isAnimate always animate.
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(locationData.toLatLng()));
    }

    @Override
    public void setCenter(LocationData locationData, int zoom) {
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(locationData.toLatLng(), zoom));
    }

    @Override
    public void setCenter(LocationData locationData, boolean isAnimate) {
        if (isAnimate) {
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(locationData.toLatLng()));
        } else {
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(locationData.toLatLng()));
        }
    }

    @Override
    public void setCenter(LocationData locationData, boolean isAnimate, int zoom) {
        if (isAnimate) {
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(locationData.toLatLng(), zoom));
        } else {
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(locationData.toLatLng(), zoom));
        }
    }

    /**
     * The listener is stored even outside cluster mode, so initCluster can hand it to a cluster
     * manager created later.
     */
    @Override
    public void setOnMapStatusChangeListener(final OnMapStatusChangeListener listener) {
        mOnMapStatusChangeListener = listener;
        // In cluster mode the manager owns the map's status events, so the listener goes to the
        // manager instead of the map.
        if (mClusterManager != null) {
            mClusterManager.setOnMapStatusChangeListener(listener);
        } else {
            // Only the end of a status change is forwarded, and only its zoom level; start and
            // in-progress changes are dropped.
            mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
                @Override
                public void onMapStatusChangeStart(MapStatus mapStatus) {

                }

                @Override
                public void onMapStatusChangeStart(MapStatus mapStatus, int reason) {

                }

                @Override
                public void onMapStatusChange(MapStatus mapStatus) {

                }

                @Override
                public void onMapStatusChangeFinish(MapStatus mapStatus) {
                    listener.onMapStatusChangeFinish(mapStatus.zoom);
                }
            });
        }
    }

    @Override
    public String drawCircle(LocationData locationData, int radius, int fillColor) {
        OverlayOptions ooCircle = new CircleOptions().fillColor(fillColor)
                .center(locationData.toLatLng())
                .stroke(new Stroke(2, 0xffff0000))
                .radius(radius);
        Circle circle = ((Circle) mBaiduMap.addOverlay(ooCircle));
        // The id is a random UUID, so circles made in the same millisecond keep ids of their own.
        String circleId = UUID.randomUUID().toString();
        mCircles.put(circleId, circle);
        return circleId;
    }

    @Override
    public void moveCircle(String id, LocationData locationData) {
        // Passes the keep-colour sentinel, so only the centre moves.
        moveCircle(id, locationData, -1);
    }

    @Override
    public void moveCircle(String id, LocationData locationData, int fillColor) {
        Circle circle = mCircles.get(id);
        if (circle != null) {
            circle.setCenter(locationData.toLatLng());
            // -1 from the short overload means keep the colour; any other int, negative ones with
            // the top alpha bit set included, is the new colour.
            if (fillColor != -1) {
                circle.setFillColor(fillColor);
            }
        }
    }

    @Override
    public void removeCircle(String id) {
        // Removing an unknown id does nothing.
        Circle circle = mCircles.get(id);
        if (circle != null) {
            circle.remove();
            mCircles.remove(id);
        }
    }

    @Override
    public void zoomIn(boolean isIn) {
        // Steps the zoom one level in or out with animation. The limits set by
        // setMaxAndMinZoomLevel still apply.
        mBaiduMap.animateMapStatus(isIn ? MapStatusUpdateFactory.zoomIn() : MapStatusUpdateFactory.zoomOut());
    }

    /**
     * 设置地图范围
     */
    @Override
    public void setMapBoundsAndCenter(List<LocationData> list, LocationData center, int padding, boolean isAnim) {
        double maxDistance = 0;
        for (LocationData model : list) {
            double distance = DistanceUtil.getDistance(center.toLatLng(), model.toLatLng());
            if (distance > maxDistance) {
                maxDistance = distance;
            }
        }
        // Turns an arc length in metres into degrees using the mean Earth radius. For example, a
        // farthest point 1000 m away with padding 0 gives 1000 / 6371000 × 57.2958 ≈ 0.009
        // degrees. Because a degree of longitude is shorter than one of latitude away from the
        // equator, the east–west span in metres is narrower.
        double offset = (padding + maxDistance) / 6371000 * (180 / Math.PI);
        LatLng top = new LatLng(center.latitude + offset, center.longitude);
        LatLng bottom = new LatLng(center.latitude - offset, center.longitude);
        LatLng left = new LatLng(center.latitude, center.longitude + offset);
        LatLng right = new LatLng(center.latitude, center.longitude - offset);
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        builder.include(top);
        builder.include(bottom);
        builder.include(left);
        builder.include(right);
        final MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngBounds(builder.build());
        if (isAnim) {
            mBaiduMap.animateMapStatus(mapStatusUpdate);
        } else {
            mBaiduMap.setMapStatus(mapStatusUpdate);
        }
    }

    @Override
    public void setMapBounds(List<LocationData> list, final boolean isAnim) {
        // Passing -1 for both paddings picks the unpadded bounds update in the overload below.
        setMapBounds(list, -1, -1, isAnim);
    }

    @Override
    public void setMapBounds(List<LocationData> list, int paddingLeftRight, int paddingUpDown, final boolean isAnim) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LocationData dataModel : list) {
            builder.include(dataModel.toLatLng());
        }
        final MapStatusUpdate mapStatusUpdate;
        // Only paddingLeftRight decides the branch. For example, (0, 50) falls to the unpadded
        // update and the 50 is ignored.
        if (paddingLeftRight > 0) {
            mapStatusUpdate = MapStatusUpdateFactory.newLatLngBounds(builder.build(), paddingLeftRight, paddingUpDown);
        } else {
            mapStatusUpdate = MapStatusUpdateFactory.newLatLngBounds(builder.build());
        }
        if (isAnim) {
            mBaiduMap.animateMapStatus(mapStatusUpdate);
        } else {
            mBaiduMap.setMapStatus(mapStatusUpdate);
        }
    }

    @Override
    public void setMyLocation(LocationData locationData, View view) {
        MyLocationData myLocationData = new MyLocationData.Builder()
                .accuracy(locationData.radius)
                .direction(100).latitude(locationData.latitude)
                .longitude(locationData.longitude).build();
        mBaiduMap.setMyLocationData(myLocationData);
        // view is turned into an icon only when the marker is created. Later calls just move it
        // and ignore view, until clear() forgets the marker.
        if (mMyLocationMarker == null) {
            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(view);
            OverlayOptions options = new MarkerOptions().zIndex(1)
                    .icon(bitmapDescriptor)
                    .position(locationData.toLatLng());
            mMyLocationMarker = (Marker) mBaiduMap.addOverlay(options);
        } else {
            mMyLocationMarker.setPosition(locationData.toLatLng());
        }
    }

    @Override
    public double getDistance(LocationData point1, LocationData point2) {
        return DistanceUtil.getDistance(point1.toLatLng(), point2.toLatLng());
    }

    @Override
    public String drawLine(List<LocationData> listPoint, int color) {
        // The short overload draws with a width of 8.
        return drawLine(listPoint, color, 8);
    }

    @Override
    public String drawLine(List<LocationData> listPoint, int color, int width) {
        // With fewer than two points nothing is drawn and an empty id is returned. The id is a
        // random UUID like the circle ids.
        String id = "";
        if (listPoint != null && listPoint.size() > 1) {
            List<LatLng> latLngs = new ArrayList<>();
            for (LocationData p : listPoint) {
                latLngs.add(p.toLatLng());
            }
            OverlayOptions ooPolyline = new PolylineOptions().width(width)
                    .color(color).points(latLngs).zIndex(0);
            Polyline polyline = (Polyline) mBaiduMap.addOverlay(ooPolyline);
            id = UUID.randomUUID().toString();
            mPolylines.put(id, polyline);
        }
        return id;
    }

    @Override
    public void moveLine(String lineId, List<LocationData> list) {
        // -1 keeps the line's current colour. Lists with fewer than two points and unknown ids are
        // ignored by the overload below.
        moveLine(lineId, list, -1);
    }

    @Override
    public void moveLine(String lineId, List<LocationData> list, int color) {
        if (list != null && list.size() > 1) {
            Polyline line = mPolylines.get(lineId);
            if (line != null) {
                List<LatLng> latLngs = new ArrayList<>();
                for (LocationData p : list) {
                    latLngs.add(p.toLatLng());
                }
                line.setPoints(latLngs);
                if (color != -1) {
                    line.setColor(color);
                }
            }
        }
    }

    @Override
    public void removeLine(String lineId) {
        Polyline polyline = mPolylines.get(lineId);
        if (polyline != null) {
            mPolylines.get(lineId).remove();
            mPolylines.remove(lineId);
        }
    }

    //***************************************运动轨迹************************
    Polyline animLine;
    /**
     * Created by the first initAnimation call and reused afterwards. Later calls keep its icon,
     * and it only reaches their from point on the first animation frame.
     */
    private Marker mAnimaMarker;

    @Override
    public void initAnimation(LocationData from, LocationData to, int resId, AnimationListener listener, double speed, int color) {
        // Defaults to rotation 0 and a trail width of 7.
        initAnimation(from, to, resId, 0, listener, speed, color, 7);
    }

    @Override
    public void initAnimation(LocationData from, LocationData to, int resId, float rotate, final AnimationListener listener, final double speed, final int color, final int lineWidth) {

        // Does nothing before createMapView or after onDestroy, when mBaiduMap is null.
        if (mBaiduMap != null) {
            if (mAnimaMarker == null) {
                MarkerOptions markerOptions = new MarkerOptions().position(from.toLatLng())
                        .anchor(0.5f, 0.5f)
                        .zIndex(2)
                        .rotate(rotate)
                        .icon(BitmapDescriptorFactory.fromResource(resId));
                mAnimaMarker = (Marker) mBaiduMap.addOverlay(markerOptions);
            }
            // The trail starts at from and grows by one point per animation frame, so its length
            // follows the frame count, not the distance.
            final List<LatLng> latLngs = new ArrayList<>();
            latLngs.add(from.toLatLng());
            // The bearing uses atan2(dLon, dLat), so 0 points north. It is negated because the
            // marker's rotate angle turns the other way. For example, a step due east gives
            // atan2(1, 0) = π/2, which becomes angle = -90.
            double radian = Math.atan2(to.longitude - from.longitude, to.latitude - from.latitude);
            float angle = (float) (-radian * (180 / Math.PI));
            // When the step is due north, or from and to are the same point, angle is 0 and the
            // marker keeps its previous heading instead of snapping back to 0.
            if (angle != 0) {
                mAnimaMarker.setRotate(angle);
            }
            double distance = DistanceUtil.getDistance(from.toLatLng(), to.toLatLng());
            // 15 is used if the map status cannot be read.
            float zoom = 15f;
            try {
                zoom = mBaiduMap.getMapStatus().zoom;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Duration is 1000 * distance / ((14 / zoom) * speed) ms, so a higher zoom level gives a
            // longer run for the same distance. For example, 700 m at zoom 14 and speed 1 gives
            // 700000 ms before the cap; the same trip at zoom 7 gives 350000 ms.
            long time = (long) (1000 * distance / ((14 / zoom) * speed));
            // The cap keeps every step at 1500 ms or less. At zoom 14 and speed 1 the formula
            // equals 1000 × distance, so only steps up to 1.5 m run shorter than the cap.
            if (time > 1500) {
                time = 1500;
            }
            // Super-slow speed is applied after the cap and always gives 9000 ms, whatever the
            // distance.
            if (speed == MapFactory.SPEED_SUPER_SLOW) {
                time = 9000;
            }
            // Interpolates latitude and longitude linearly in degrees. For example, fraction 0.5
            // from (30, 120) to (31, 121) gives (30.5, 120.5). Each frame gets a new LocationData.
            mAnimator = ValueAnimator.ofObject(new TypeEvaluator<LocationData>() {
                @Override
                public LocationData evaluate(float fraction, LocationData startValue, LocationData endValue) {
                    LocationData point = new LocationData();
                    double lat = fraction * (endValue.latitude - startValue.latitude) + startValue.latitude;
                    double lon = fraction * (endValue.longitude - startValue.longitude) + startValue.longitude;
                    point.latitude = lat;
                    point.longitude = lon;
                    return point;
                }
            }, from, to);
            // A linear interpolator gives constant speed over the step.
            mAnimator.setInterpolator(new LinearInterpolator());
            mAnimator.setDuration(time);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    LocationData point = (LocationData) valueAnimator.getAnimatedValue();
                    latLngs.add(point.toLatLng());
                    if (latLngs.size() >= 2) {
                        // Projects the newest point to screen pixels. If it falls outside the
                        // view's width or height, the camera is re-centred on it so the moving
                        // marker stays visible.
                        Point screenPoint = mBaiduMap.getProjection().toScreenLocation(point.toLatLng());
                        int height = mMapView.getHeight();//获取地图高度
                        int width = mMapView.getWidth();//获取地图宽
                        //若动画中的最新的经纬度在该地图上的屏幕坐标以外,则移动地图中心点到该经纬度
                        if (screenPoint.x < 0 || screenPoint.x > width || screenPoint.y < 0 || screenPoint.y > height) {
                            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(point.toLatLng()));
                        }
                        // The first frame creates the polyline; later frames only replace its
                        // points with the grown list.
                        if (animLine == null) {
                            OverlayOptions overlayOptions = new PolylineOptions().width(lineWidth)//线宽
                                    .color(color)
                                    .points(latLngs)
                                    .zIndex(1);
                            animLine = (Polyline) mBaiduMap.addOverlay(overlayOptions);
                        } else {
                            animLine.setPoints(latLngs);
                        }
                        mAnimaMarker.setPosition(point.toLatLng());
                    }
                }
            });
            mAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Also runs after stopAnimation, because ValueAnimator.end() jumps to the
                    // final value and calls onAnimationEnd. The trail is removed before the
                    // listener hears about it.
                    animLine.remove();
                    animLine = null;
                    if (listener != null) {
                        listener.animationEnd();
                    }
                }
            });
        }
    }

    /**
     * The trail drawn by jumpToPoint. It is kept until cleanAnimation or clear().
     */
    private Polyline mJumpLine;

    @Override
    public void jumpToPoint(List<LocationData> listMoveCache, int endIndex, int color) {
        // Defaults to a trail width of 7.
        jumpToPoint(listMoveCache, endIndex, color, 7);
    }

    @Override
    public void jumpToPoint(List<LocationData> listMoveCache, int endIndex, int color, int width) {
        if (mAnimaMarker != null && listMoveCache.size() >= 2) {
            LocationData to = listMoveCache.get(endIndex);
            mAnimaMarker.setPosition(to.toLatLng());
            LocationData from;
            // At index 0 there is no previous point, so the heading is taken toward point 1
            // instead. For example, endIndex 3 turns the marker along the step from point 2 to
            // point 3.
            if (endIndex < 1) {
                to = listMoveCache.get(endIndex + 1);
                from = listMoveCache.get(endIndex);
            } else {
                from = listMoveCache.get(endIndex - 1);
            }
            double radian = Math.atan2(to.longitude - from.longitude, to.latitude - from.latitude);
            float angle = (float) (-radian * (180 / Math.PI));
            if (angle != 0) {
                mAnimaMarker.setRotate(angle);
            }
            // The trail covers points 0 to endIndex, so endIndex 3 draws 4 points. At index 0
            // nothing is drawn and any earlier trail stays as it was.
            if (endIndex >= 1) {
                List<LocationData> list = listMoveCache.subList(0, endIndex + 1);
                List<LatLng> latLngs = new ArrayList<>();
                for (LocationData point : list) {
                    latLngs.add(point.toLatLng());
                }
                if (mJumpLine == null) {
                    OverlayOptions overlayOptions = new PolylineOptions().width(width)//线宽
                            .color(color)
                            .points(latLngs)
                            .zIndex(1);
                    mJumpLine = (Polyline) mBaiduMap.addOverlay(overlayOptions);
                } else {
                    mJumpLine.setPoints(latLngs);
                }
            }
        }
    }

    @Override
    public void startAnimation() {
        // Does nothing until initAnimation has built an animator.
        if (mAnimator != null) {
            mAnimator.start();
        }
    }

    @Override
    public void stopAnimation() {
        if (mAnimator != null) {
            // end() moves the marker straight to the step's destination and fires the end
            // listener, unlike a pause.
            mAnimator.end();
        }
    }

    @Override
    public void cleanAnimation() {
        if (mJumpLine != null) {
            mJumpLine.remove();
            mJumpLine = null;
        }
        if (animLine != null) {
            animLine.remove();
            animLine = null;
        }
    }

    @Override
    public void setMaxAndMinZoomLevel(float max, float min) {
        // Overrides the 21 and 5 limits set in createMapView.
        mBaiduMap.setMaxAndMinZoomLevel(max, min);
    }

    @Override
    public void setOnMapTouchListener(OnMapTouchListener listener) {
        // A null listener is allowed; the touch handler checks for it.
        mOnMapTouchListener = listener;
    }

    /**
     * 将GPS坐标转换为百度地图坐标，直接修改传入的对象
     */
    @Override
    public void gpsToMap(LocationData locationData) {
        // The converted coordinates are written back into the same object, so the caller's
        // original GPS values are lost.
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        LatLng p = new LatLng(locationData.latitude, locationData.longitude);
        converter.coord(p);
        LatLng desLatLng = converter.convert();
        locationData.latitude = desLatLng.latitude;
        locationData.longitude = desLatLng.longitude;
    }

    //***************************************聚合点************************
    //聚合点管理器
    private ClusterManager mClusterManager;

    @Override
    public void addMoreMarkerGather(List<MarkerItem> data, final OnMarkerClickListener listener) {
        initCluster(listener);
        mClusterManager.addItems(data);
    }

    /**
     * 初始化聚合点相关
     *
     * @param listener 聚合点点的监听
     */
    private void initCluster(final OnMarkerClickListener listener) {
        // Clearing and re-running cluster() removes the old cluster markers from the map. The
        // listeners set when the manager was created stay in place.
        if (mClusterManager != null) {
            //如果存在聚合管理器，先清除旧的点
            mClusterManager.clearItems();
            mClusterManager.cluster();
        } else {
            //将现有的点清除，以免重复
            Set<Marker> markers = mManyMarkers.keySet();
            for (Marker m : markers) {
                m.remove();
            }
            mManyMarkers.clear();
            // Built with the shared sContext, not the Context passed to createMapView.
            mClusterManager = new ClusterManager<>(sContext, mBaiduMap);
            // The cluster manager takes over status-change and marker-click events from the map and
            // passes status changes on to the listener set last. The earlier marker-click handler no
            // longer fires.
            mBaiduMap.setOnMapStatusChangeListener(mClusterManager);
            mBaiduMap.setOnMarkerClickListener(mClusterManager);
            mClusterManager.setOnMapStatusChangeListener(mOnMapStatusChangeListener);
            mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<MarkerItem>() {
                @Override
                public boolean onClusterClick(Cluster<MarkerItem> cluster) {
                    // Clicking a cluster fits the camera to the bounds of all its items, passing
                    // the map view's current width and height to the bounds update.
                    final Collection<MarkerItem> items = cluster.getItems();
                    //设置的包含所有聚合点的范围
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (ClusterItem item : items) {
                        //把所有点添加到范围中
                        builder = builder.include(item.getPosition());
                    }
                    final LatLngBounds latLngBounds = builder.build();
                    final MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngBounds(latLngBounds, mMapView.getWidth(), mMapView.getHeight());
                    mBaiduMap.animateMapStatus(mapStatusUpdate);
                    return false;
                }
            });
            mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<MarkerItem>() {
                @Override
                public boolean onClusterItemClick(MarkerItem markerItem) {
                    // listener is called without a null check, so it must be non-null when the
                    // cluster manager is created.
                    listener.onMarkerClick(markerItem.obj);
                    return false;
                }
            });
        }
    }




    /**
     * ***************************************算路线************************
     */
    private RoutePlanSearch mRoutePlanSearch;
    /**
     * Remembered by serachPlan so startNavigation can route to the last searched destination.
     */
    private LatLng end;
    /**
     * 初始化路线规划
     */
    @Override
    public void initRoutePlanSerach(@IdRes final int startIcon, @IdRes final int endIcon, @ColorInt final int lineColor, final RoutePlanListener listener) {
        // 初始化搜索模块，注册事件监听
        mRoutePlanSearch = RoutePlanSearch.newInstance();
        mRoutePlanSearch.setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener() {
            // Only the first route drawn through this listener frames the camera; later results
            // redraw without moving it.
            boolean isFirstResult = true;
            // These hold the overlays of the last route drawn, so the next result can remove them
            // before drawing its own.
            Overlay startOverlay;
            Overlay endOverlay;
            Overlay lineOverlay;
            @Override
            public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

            }

            @Override
            public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

            }

            @Override
            public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

            }

            @Override
            public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
                //获取驾车线路规划结果
                if (mBaiduMap == null) {
                    return;
                }
                List<DrivingRouteLine> list = drivingRouteResult.getRouteLines();
                // A missing or empty result reports failure with distance 0 and draws nothing.
                if (list == null || list.size() < 1) {
                    listener.routePlanResult(false, 0);
                    return;
                }
                // Only the first route line is used; any alternatives are ignored.
                DrivingRouteLine routeLine = list.get(0);
                int distance = routeLine.getDistance();//所有路程长度单位米
                //获取所有导航点
                List<LatLng> points = new ArrayList<>();
                List<DrivingRouteLine.DrivingStep> allStep = routeLine.getAllStep();
                for (DrivingRouteLine.DrivingStep step : allStep) {
                    List<LatLng> wayPoints = step.getWayPoints();
                    for (LatLng p : wayPoints) {
                        points.add(p);
                    }
                }
                //返回导航成功与否
                listener.routePlanResult(points.size() > 2, distance);
                if (points.size() > 2) {
                    // The old start, end and line overlays are removed just before the new ones
                    // are added, so only one route is ever shown.
                    OverlayOptions options1 = new MarkerOptions()
                            .position(points.get(0))
                            .icon(BitmapDescriptorFactory.fromResource(startIcon));
                    if (startOverlay != null) {
                        startOverlay.remove();
                    }
                    if (endOverlay != null) {
                        endOverlay.remove();
                    }
                    if (lineOverlay != null) {
                        lineOverlay.remove();
                    }
                    //开始
                    startOverlay = mBaiduMap.addOverlay(options1);
                    OverlayOptions optionsEnd = new MarkerOptions()
                            .position(points.get(points.size() - 1))
                            .icon(BitmapDescriptorFactory.fromResource(endIcon));
                    //结束
                    endOverlay = mBaiduMap.addOverlay(optionsEnd);
                    // The route line width is fixed at 7; only its colour comes from the caller.
                    OverlayOptions ooPolyline = new PolylineOptions().width(7)//线宽
                            .color(lineColor)
                            .points(points);
                    lineOverlay = mBaiduMap.addOverlay(ooPolyline);
                    if (isFirstResult) {
                        isFirstResult = false;
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        //通过遍历所有的点包含到builder中去
                        for (LatLng p : points) {
                            builder = builder.include(p);
                        }
                        final MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngBounds(builder.build());
                        mBaiduMap.animateMapStatus(mapStatusUpdate);
                    }
                }
            }

            @Override
            public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

            }

            @Override
            public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

            }
        });
    }


    /**
     * @param startPoint 开始点
     * @param endPoint   结束点
     */
    @Override
    public void serachPlan(LocationData startPoint, LocationData endPoint) {
        // The search is asynchronous, and results come to the listener set in initRoutePlanSerach.
        // Storing end here also sets where startNavigation goes.
        LatLng start = startPoint.toLatLng();
        end = endPoint.toLatLng();
        PlanNode startNode = PlanNode.withLocation(start);
        PlanNode endNode = PlanNode.withLocation(end);
        DrivingRoutePlanOption drivingRoutePlanOption = new DrivingRoutePlanOption().from(startNode).to(endNode);
        mRoutePlanSearch.drivingSearch(drivingRoutePlanOption);
    }

    @Override
    public void serachPlanDestory() {
        // Releases the search object. serachPlan uses mRoutePlanSearch as it stands and does not
        // recreate it.
        mRoutePlanSearch.destroy();
    }

    @Override
    public void startNavigation() {
        // Starts from a fixed label and ends at the point kept by the last serachPlan. It hands
        // the driving route to the Baidu map app.
        RouteParaOption para = new RouteParaOption()
                .startName("我的位置")
                .endPoint(end)
                .busStrategyType(RouteParaOption.EBusStrategyType.bus_recommend_way);
        try {
            BaiduMapRoutePlan.openBaiduMapDrivingRoute(para, sContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // finish is called whether or not opening the route succeeded, because the exception is
        // only printed.
        BaiduMapRoutePlan.finish(sContext);
    }

    @Override
    public void clear() {
        // This removes every overlay from the map. The markers and the jump trail that later calls
        // reuse are forgotten, so those calls draw them anew; the id maps still hold their old
        // references.
        mBaiduMap.clear();
        mManyMarkers.clear();
        mMyLocationMarker = null;
        mAnimaMarker = null;
        mJumpLine = null;
    }
}
