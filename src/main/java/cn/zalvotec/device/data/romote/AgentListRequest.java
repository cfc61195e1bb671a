/*
 * Requests the full agent list and parses the response body as a JSON array of AgentModel; a
 * failure yields null instead of a list.
 */
package cn.zalvotec.device.data.romote;

import cn.zalvotec.base.network.NetRequest;
import cn.zalvotec.device.data.romote.model.AgentModel;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 代理商列表 request
 */
public class AgentListRequest extends NetRequest<List<AgentModel>> {

    @Override
    public String getUrl() {
        return "api/agent/getall";
    }

    @Override
    public int getHttpMethod() {
        return 0;
    }

    @Override
    protected List<AgentModel> onRequestFinish(String result) {
        // The anonymous TypeToken subclass keeps the List<AgentModel> element type, which a plain
        // List.class would lose to erasure.
        return gson.fromJson(result, new TypeToken<List<AgentModel>>() {
        }.getType());
    }

    @Override
    protected List<AgentModel> onRequestError(int code, String message) {
        return null;
    }
}
