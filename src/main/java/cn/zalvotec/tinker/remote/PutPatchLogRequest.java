package cn.zalvotec.tinker.remote;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.network.NetRequest;

/**
 * Reports a patch attempt (app and patch version, phone, result code); the params go as a JSON
 * object body.
 */
public class PutPatchLogRequest extends NetRequest<BaseModel> {

    /**
     * On failure, returns a model carrying only the message; the error code is dropped, so callers
     * read Msg for every failure.
     */
    @Override
    public String getUrl() {
        return "api/app/PutPatchLog";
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
        baseModel.Msg = message;
        return baseModel;
    }
}
