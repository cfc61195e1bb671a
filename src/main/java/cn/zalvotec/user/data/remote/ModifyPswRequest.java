package cn.zalvotec.user.data.remote;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.network.NetRequest;

/**
 * Description 修改密码接口
 */
public class ModifyPswRequest extends NetRequest<BaseModel> {

    @Override
    public String getUrl() {
        return "api/user/ChangePassword";
    }

    @Override
    public int getHttpMethod() {
        return 1;
    }

    @Override
    protected BaseModel onRequestFinish(String result) {
        return gson.fromJson(result, BaseModel.class);
    }

    /**
     * The error code is dropped; only the message is kept, and every other field stays at its
     * default.
     */
    @Override
    protected BaseModel onRequestError(int code, String message) {
        // On failure, returns a model carrying only the message, so the screen shows Msg as it
        // does for a refused change.
        BaseModel baseModel = new BaseModel();
        baseModel.Msg = message;
        return baseModel;
    }
}
