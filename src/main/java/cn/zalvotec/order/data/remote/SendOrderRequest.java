package cn.zalvotec.order.data.remote;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.network.NetRequest;

/**
 * Description 发送指令
 */
public class SendOrderRequest extends NetRequest<BaseModel> {
    @Override
    public String getUrl() {
        return "api/order/SendOrder";
    }

    @Override
    public int getHttpMethod() {
        return 1;
    }

    @Override
    protected BaseModel onRequestFinish(String result) {
        // The answer is parsed into a single BaseModel.
        return gson.fromJson(result, BaseModel.class);
    }

    @Override
    protected BaseModel onRequestError(int code, String message) {
        // On failure, returns a model carrying only the message, so the screen shows it as it
        // does a refused order.
        BaseModel baseModel = new BaseModel();
        baseModel.Msg = message;
        return baseModel;
    }
}
