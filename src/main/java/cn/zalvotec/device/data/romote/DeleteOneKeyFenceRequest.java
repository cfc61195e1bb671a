/*
 * Calls the fence delete endpoint with method code 1, as SetOneKeyFenceRequest does, and maps both
 * outcomes to a BaseModel.
 */
package cn.zalvotec.device.data.romote;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.network.NetRequest;

/**
 * Description 删除 一键设置围栏 接口
 */
public class DeleteOneKeyFenceRequest extends NetRequest<BaseModel> {

    @Override
    public String getUrl() {
        return "api/fence/delete";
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
        // On error only Msg is filled, so a caller reads the failure text from the same type it
        // gets on success.
        BaseModel baseModel = new BaseModel();
        baseModel.Msg = message;
        return baseModel;
    }
}
