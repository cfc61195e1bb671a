/*
 * Fetches a device's detail record from the same endpoint DeviceICCIDRequest uses and parses the
 * whole body into a DeviceInfoModel.
 */
package cn.zalvotec.device.data.romote;

import cn.zalvotec.base.network.NetRequest;
import cn.zalvotec.device.data.romote.model.DeviceInfoModel;

/**
 * Description 根据id获取设备详情
 */
public class DeviceInfoRequest extends NetRequest<DeviceInfoModel> {
    @Override
    public String getUrl() {
        return "api/ter/GetDetail";
    }

    @Override
    public int getHttpMethod() {
        return 0;
    }

    @Override
    protected DeviceInfoModel onRequestFinish(String result) {
        return gson.fromJson(result, DeviceInfoModel.class);
    }

    @Override
    protected DeviceInfoModel onRequestError(int code, String message) {
        // An error gives null, so callers must check for it before reading any field.
        return null;
    }
}
