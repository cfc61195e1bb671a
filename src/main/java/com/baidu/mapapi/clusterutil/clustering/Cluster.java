/*
 * Holds one group's items; ClusterManager fills mItems directly and getItems returns that same
 * list.
 */
package com.baidu.mapapi.clusterutil.clustering;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 聚合点：在当前缩放级别下彼此靠近的一组点
 */
public class Cluster<T extends ClusterItem> {

    final List<T> mItems = new ArrayList<>();

    public Collection<T> getItems() {
        return mItems;
    }
}
