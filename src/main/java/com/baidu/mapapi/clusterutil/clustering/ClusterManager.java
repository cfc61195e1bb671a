/*
 * Groups map points greedily by screen distance and draws one marker per group: a point's own icon
 * when alone, otherwise a circle with the count at the group's average position. cluster()
 * rebuilds everything from the stored items at the map's current zoom, removing the previous
 * markers and recording each new marker's group in mMarkers, which onMarkerClick reads to route a
 * tap to the item or cluster listener. It reacts to the map only as its status and marker-click
 * listener; after a gesture ends it regroups if the zoom changed, then notifies its own status
 * listener.
 */
package com.baidu.mapapi.clusterutil.clustering;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zalvotec.mapbase.listener.OnMapStatusChangeListener;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 聚合点管理器：按屏幕距离把点分组，组内多于一个点时画一个带数量的聚合点，否则画点自己的图标。
 * 缩放级别变化后重新分组；点击聚合点或单个点时回调对应监听。
 */
public class ClusterManager<T extends ClusterItem> implements BaiduMap.OnMapStatusChangeListener, BaiduMap.OnMarkerClickListener {

    /** 同一组内的点在屏幕上彼此相距不超过此值（dp） */
    private static final int MAX_DISTANCE_DP = 60;

    private final Context mContext;
    private final BaiduMap mMap;
    private final List<T> mItems = new ArrayList<>();
    /**
     * Filled only by cluster(); a marker missing here was not drawn by this manager.
     */
    private final Map<Marker, Cluster<T>> mMarkers = new HashMap<>();
    /**
     * Zoom of the last grouping; null until cluster() first runs.
     */
    private Float mClusteredZoom;
    private OnClusterClickListener<T> mOnClusterClickListener;
    private OnClusterItemClickListener<T> mOnClusterItemClickListener;
    private OnMapStatusChangeListener mOnMapStatusChangeListener;

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    public ClusterManager(Context context, BaiduMap map) {
        mContext = context;
        mMap = map;
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        mOnClusterClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        mOnClusterItemClickListener = listener;
    }

    /** 缩放结束后的回调，在重新分组之后调用 */
    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        mOnMapStatusChangeListener = listener;
    }

    /** 加入点并立即重新分组 */
    public void addItems(Collection<T> items) {
        mItems.addAll(items);
        // Regroups the whole list, not just the added items.
        cluster();
    }

    public void clearItems() {
        // Markers already drawn stay on the map until cluster() runs again.
        mItems.clear();
    }

    /** 按当前缩放级别重新分组并重画 */
    public void cluster() {
        // Old markers are taken off the map before the map is cleared, or they would stay drawn
        // with no group behind them.
        for (Marker marker : mMarkers.keySet()) {
            marker.remove();
        }
        mMarkers.clear();
        float zoom = mMap.getMapStatus().zoom;
        mClusteredZoom = zoom;
        // 屏幕距离换算成世界坐标（整个世界宽为1）
        double span = MAX_DISTANCE_DP * mContext.getResources().getDisplayMetrics().density / (256 * Math.pow(2, zoom));
        List<T> rest = new ArrayList<>(mItems);
        // Each pass takes the first remaining item as a seed and pulls in every remaining item
        // within span of it, so the result depends on item order.
        while (!rest.isEmpty()) {
            T first = rest.remove(0);
            Cluster<T> cluster = new Cluster<>();
            cluster.mItems.add(first);
            double x = worldX(first.getPosition());
            double y = worldY(first.getPosition());
            for (Iterator<T> it = rest.iterator(); it.hasNext(); ) {
                T item = it.next();
                // Both axes are checked against the seed, not the group's center, giving a square
                // around it; two members can therefore be up to 2·span apart.
                if (Math.abs(worldX(item.getPosition()) - x) <= span && Math.abs(worldY(item.getPosition()) - y) <= span) {
                    cluster.mItems.add(item);
                    it.remove();
                }
            }
            mMarkers.put(draw(cluster), cluster);
        }
    }

    private Marker draw(Cluster<T> cluster) {
        MarkerOptions options = new MarkerOptions().zIndex(1);
        if (cluster.mItems.size() == 1) {
            T item = cluster.mItems.get(0);
            options.position(item.getPosition()).icon(item.getBitmapDescriptor());
        } else {
            // The center is the plain average of latitudes and longitudes: points at (30, 120) and
            // (32, 122) give (31, 121).
            double lat = 0;
            double lng = 0;
            for (T item : cluster.mItems) {
                lat += item.getPosition().latitude;
                lng += item.getPosition().longitude;
            }
            int n = cluster.mItems.size();
            options.position(new LatLng(lat / n, lng / n)).icon(BitmapDescriptorFactory.fromView(countView(n)));
        }
        return (Marker) mMap.addOverlay(options);
    }

    private TextView countView(int count) {
        // A 40 dp circle; at density 3 it is 120 px across.
        int size = (int) (40 * mContext.getResources().getDisplayMetrics().density);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.parseColor("#3385FF"));
        TextView view = new TextView(mContext);
        view.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackground(circle);
        view.setText(String.valueOf(count));
        return view;
    }

    private static double worldX(LatLng p) {
        // Longitude −180 maps to 0, 0 to 0.5 and 180 to 1.
        return (p.longitude + 180) / 360;
    }

    private static double worldY(LatLng p) {
        // Mercator y: latitude 0 gives 0.5 and the value decreases going north.
        double sin = Math.sin(Math.toRadians(p.latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    @Override
    public void onMapStatusChangeStart(MapStatus status) {
    }

    @Override
    public void onMapStatusChangeStart(MapStatus status, int reason) {
    }

    @Override
    public void onMapStatusChange(MapStatus status) {
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus status) {
        // Regroups only when the zoom differs from the last grouping, so a pan at the same zoom
        // keeps the current markers; the listener is told after every finished gesture.
        if (mClusteredZoom == null || mClusteredZoom != status.zoom) {
            cluster();
        }
        if (mOnMapStatusChangeListener != null) {
            mOnMapStatusChangeListener.onMapStatusChangeFinish(status.zoom);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Cluster<T> cluster = mMarkers.get(marker);
        if (cluster == null) {
            // Taps on markers not drawn here are left unconsumed for other handlers.
            return false;
        }
        if (cluster.mItems.size() == 1) {
            // A one-item group goes to the item listener; with no listener set the tap is not
            // consumed.
            return mOnClusterItemClickListener != null && mOnClusterItemClickListener.onClusterItemClick(cluster.mItems.get(0));
        }
        return mOnClusterClickListener != null && mOnClusterClickListener.onClusterClick(cluster);
    }
}
