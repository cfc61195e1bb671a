/*
 * Fetches one page of the user's devices into a DeviceListModel, which holds paging counts and an
 * Items list.
 */
package cn.zalvotec.device.data.romote;

import cn.zalvotec.base.network.NetRequest;
import cn.zalvotec.device.data.romote.model.DeviceListModel;

/**
 * Description 设备列表
 */
public class DeviceListRequest extends NetRequest<DeviceListModel> {

    @Override
    public String getUrl() {
        return "api/ter/GetPagingByUser";
    }

    @Override
    public int getHttpMethod() {
        return 0;
    }

    @Override
    protected DeviceListModel onRequestFinish(String result) {
        return gson.fromJson(result, DeviceListModel.class);
    }

    @Override
    protected DeviceListModel onRequestError(int code, String message) {
        // Unlike CollectDeviceListRequest, which returns a model with Msg, a failure here yields
        // null and the error message is dropped.
        return null;
    }
}
