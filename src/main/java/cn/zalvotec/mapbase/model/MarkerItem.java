/*
 * Marker model for the map library's clustering: it supplies a position and an icon for each item,
 * plus an arbitrary attached object. The position comes from the wrapped LocationData, and the
 * icon is drawn either from a layout view or from a drawable resource, depending on which
 * constructor was used.
 */
package cn.zalvotec.mapbase.model;

import android.view.View;

import com.baidu.mapapi.clusterutil.clustering.ClusterItem;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.model.LatLng;

/**
 * marker实体类，包含marker相关定位信息
 */
public class MarkerItem implements ClusterItem {

    public MarkerItem(LocationData locationData, int resId, Object obj) {
        this.locationData = locationData;
        this.resId = resId;
        this.obj = obj;
    }

    public MarkerItem(LocationData locationData, View view, Object obj) {
        this.locationData = locationData;
        this.view = view;
        this.obj = obj;
    }

    /**
     * 地址信息
     */
    public LocationData locationData;
    /**
     * resourceId 图标id
     */
    public int resId;

    /**
     * 布局view
     */
    public View view;

    /**
     * 与该maker关联的相关附属信息
     */
    public Object obj;

    @Override
    public LatLng getPosition() {
        // Requires locationData to be non-null; it is read afresh on each call, so later edits to
        // its fields move the marker.
        return locationData.toLatLng();
    }

    @Override
    public BitmapDescriptor getBitmapDescriptor() {
        // A view takes priority over resId; with the resource constructor view stays null, so the
        // resource id is used.
        return view != null ? BitmapDescriptorFactory.fromView(view) : BitmapDescriptorFactory.fromResource(resId);
    }
}
