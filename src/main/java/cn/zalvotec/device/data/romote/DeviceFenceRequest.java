/*
 * Requests fence data, sending a fixed key parameter built in the constructor, and parses the
 * reply into a DeviceFence; an error comes back as a DeviceFence with Msg set.
 */
package cn.zalvotec.device.data.romote;

import cn.zalvotec.base.bean.DeviceFence;
import cn.zalvotec.base.network.NetRequest;

import java.util.HashMap;
import java.util.Map;

public class DeviceFenceRequest extends NetRequest<DeviceFence> {
    public DeviceFenceRequest() {
        // A fresh map is built here, so unlike DeviceDigitalRequest no caller map is changed; the
        // constructor adds just this one parameter.
        Map<String, String> params = new HashMap<>();
        params.put("key", "YOUR_DATA_KEY");
        addParams(params);
    }

    @Override
    public String getUrl() {
        return "api/fence/GetFenceKey";
    }

    @Override
    public int getHttpMethod() {
        return 0;
    }

    @Override
    protected DeviceFence onRequestFinish(String result) {
        return gson.fromJson(result, DeviceFence.class);
    }

    @Override
    protected DeviceFence onRequestError(int code, String message) {
        DeviceFence deviceFenceModel = new DeviceFence();
        deviceFenceModel.Msg = message;
        return deviceFenceModel;
    }
}
