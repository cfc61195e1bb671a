package cn.zalvotec.map.data.remote.model;

import cn.zalvotec.base.base.BaseModel;

import java.util.List;

/**
 * One page of trips; TotalItems counts all trips of the query, Items only this page's.
 */
public class RouteListModel extends BaseModel {
    public int TotalItems;
    /**
     * Null on an error reply; check before iterating.
     */
    public List<RouteModel> Items;
}
