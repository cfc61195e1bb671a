package cn.zalvotec.map.data.remote.model;

import cn.zalvotec.base.base.BaseModel;

import java.util.List;

/**
 * The points of a device's latest trips; TrackPointList is null when there are none.
 */
public class NewlyTrailModel extends BaseModel {
    /**
     * Null on an error reply too; check before iterating.
     */
    public List<TrackLogModel> TrackPointList;
}
