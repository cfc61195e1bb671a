package cn.zalvotec.msg.data.remote;

import cn.zalvotec.base.network.NetRequest;
import cn.zalvotec.msg.data.remote.model.SettingModel;

/**
 * Description 报警类型设置
 */
public class SettingRequest extends NetRequest<SettingModel> {

    @Override
    public String getUrl() {
        // DontDisturbRequest and WarnStyleRequest inherit everything but this path, so changes to
        // parsing or errors here reach all three.
        return "api/UserDeviceSetting/getWarnSetting";
    }

    @Override
    public int getHttpMethod() {
        return 0;
    }

    @Override
    protected SettingModel onRequestFinish(String result) {
        return gson.fromJson(result, SettingModel.class);
    }

    @Override
    protected SettingModel onRequestError(int code, String message) {
        // null makes the request fail, so callers keep the setting they hold.
        return null;
    }
}
