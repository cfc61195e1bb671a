/*
 * Fetches one page of the user's alarms as an AlarmModel; MsgRepository.getAlarm adds the user,
 * time window and paging parameters.
 */
package cn.zalvotec.msg.data.remote;

import cn.zalvotec.base.network.NetRequest;
import cn.zalvotec.msg.data.remote.model.AlarmModel;

/**
 * Description 报警列表（按时间段分页，最新的在前）
 */
public class AlarmListRequest extends NetRequest<AlarmModel> {

    @Override
    public String getUrl() {
        return "api/TerAlarm/GetPagingByUserId";
    }

    @Override
    public int getHttpMethod() {
        return 0;
    }

    @Override
    protected AlarmModel onRequestFinish(String result) {
        return gson.fromJson(result, AlarmModel.class);
    }

    @Override
    protected AlarmModel onRequestError(int code, String message) {
        // No model is built on error; null goes back to NetRequest.
        return null;
    }
}
