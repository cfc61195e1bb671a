/*
 * Fetches the user's collected devices as one paged DeviceModel; on failure it still returns a
 * DeviceModel, carrying only the error message.
 */
package cn.zalvotec.device.data.romote;

import cn.zalvotec.base.network.NetRequest;
import cn.zalvotec.device.data.romote.model.DeviceModel;

/**
 * Description 收藏的设备列表接口调用
 */
public class CollectDeviceListRequest extends NetRequest<DeviceModel> {
    @Override
    public String getUrl() {
        return "api/ter/GetCollectionPagingByUser";
    }

    @Override
    public int getHttpMethod() {
        return 0;
    }

    @Override
    protected DeviceModel onRequestFinish(String result) {
        return gson.fromJson(result, DeviceModel.class);
    }

    @Override
    protected DeviceModel onRequestError(int code, String message) {
        // Callers get a non-null model either way; here the paging fields stay 0 and Items stays
        // null, with Msg set from the error.
        DeviceModel model = new DeviceModel();
        model.Msg = message;
        return model;
    }
}
