/*
 * Saves a one-key fence through the SaveOneKey endpoint with method code 1, returning a BaseModel
 * for success and failure alike, in the same shape as DeleteOneKeyFenceRequest.
 */
package cn.zalvotec.device.data.romote;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.network.NetRequest;

/**
 * Description 添加 一键设置围栏 接口
 */
public class SetOneKeyFenceRequest extends NetRequest<BaseModel> {

    @Override
    public String getUrl() {
        return "api/fence/SaveOneKey";
    }

    @Override
    public int getHttpMethod() {
        return 1;
    }

    @Override
    protected BaseModel onRequestFinish(String result) {
        return gson.fromJson(result, BaseModel.class);
    }

    @Override
    protected BaseModel onRequestError(int code, String message) {
        BaseModel baseModel = new BaseModel();
        // Only Msg is set from the failure.
        baseModel.Msg = message;
        return baseModel;
    }
}
