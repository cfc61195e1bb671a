/*
 * Fetches the list of alarm types as MsgSetModel items; MsgRepository adds the device, user and
 * key parameters and posts the list unchanged.
 */
package cn.zalvotec.msg.data.remote;

import cn.zalvotec.base.network.NetRequest;
import cn.zalvotec.msg.data.remote.model.MsgSetModel;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Description 报警类型列表
 */
public class MsgSetListRequest extends NetRequest<List<MsgSetModel>> {

    @Override
    public String getUrl() {
        return "api/UserDeviceSetting/getWarnType";
    }

    @Override
    public int getHttpMethod() {
        return 0;
    }

    @Override
    protected List<MsgSetModel> onRequestFinish(String result) {
        // The TypeToken keeps the element type that a List class literal would lose, so Gson
        // builds MsgSetModel items.
        return gson.fromJson(result, new TypeToken<List<MsgSetModel>>() {
        }.getType());
    }

    @Override
    protected List<MsgSetModel> onRequestError(int code, String message) {
        return null;
    }
}
