package cn.zalvotec.order.data.remote;

import cn.zalvotec.base.network.NetRequest;
import cn.zalvotec.order.data.remote.model.OrderModel;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Description 获取设备的指令列表
 */
public class GetOrderListRequest extends NetRequest<List<OrderModel>> {
    @Override
    public String getUrl() {
        return "api/order/GetOrderList";
    }

    @Override
    public int getHttpMethod() {
        return 0;
    }

    @Override
    protected List<OrderModel> onRequestFinish(String result) {
        // The body is parsed as a bare JSON array of OrderModel; field names must match the JSON
        // keys.
        return gson.fromJson(result, new TypeToken<List<OrderModel>>() {
        }.getType());
    }

    @Override
    protected List<OrderModel> onRequestError(int code, String message) {
        // Returns null on failure, so the request ends in an error and the list keeps its rows.
        return null;
    }
}
