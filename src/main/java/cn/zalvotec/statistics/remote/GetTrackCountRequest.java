package cn.zalvotec.statistics.remote;

import cn.zalvotec.base.network.NetRequest;

/**
 * Description 按天或按月统计设备的行程
 */
public class GetTrackCountRequest extends NetRequest<StatisticsModel> {
    @Override
    public String getUrl() {
        return "api/track/GetTrackCount";
    }

    @Override
    public int getHttpMethod() {
        return 0;
    }

    @Override
    protected StatisticsModel onRequestFinish(String result) {
        // The whole answer, list and BaseModel fields alike, is parsed into one StatisticsModel.
        return gson.fromJson(result, StatisticsModel.class);
    }

    @Override
    protected StatisticsModel onRequestError(int code, String message) {
        // Returns null on failure, so the request ends in an error and nothing is shown.
        return null;
    }
}
