/*
 * Queries the track points of a time window from the server and turns the JSON array reply into
 * TrackLogModel objects; the caller adds the parameters and runs it through NetRequest.
 */
package cn.zalvotec.map.data.remote;

import cn.zalvotec.base.network.NetRequest;
import cn.zalvotec.map.data.remote.model.TrackLogModel;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Description 时间段内的轨迹点
 */
public class HistoryTrailRequest extends NetRequest<List<TrackLogModel>> {

    @Override
    public String getUrl() {
        return "api/track/GetTrackByTime";
    }

    @Override
    public int getHttpMethod() {
        return 0;
    }

    @Override
    protected List<TrackLogModel> onRequestFinish(String result) {
        // The anonymous TypeToken keeps the full List<TrackLogModel> type, which a class literal
        // would lose to erasure, so Gson builds TrackLogModel elements.
        return gson.fromJson(result, new TypeToken<List<TrackLogModel>>() {
        }.getType());
    }

    @Override
    protected List<TrackLogModel> onRequestError(int code, String message) {
        // A failed query reads as a range without points.
        return new ArrayList<>();
    }
}
