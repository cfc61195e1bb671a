/*
 * Looks up a device's location using caller-supplied parameters plus a fixed key, parsing the
 * reply into a Device whose Msg holds any error text.
 */
package cn.zalvotec.device.data.romote;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.network.NetRequest;

import java.util.Map;

public class DeviceDigitalRequest extends NetRequest<Device> {
    public DeviceDigitalRequest(Map<String, String> params) {
        // The key is put into the caller's own map before it is passed on, so that map keeps the
        // entry afterward; a null map throws here.
        params.put("key", "YOUR_DATA_KEY");
        addParams(params);
    }

    @Override
    public String getUrl() {
        return "api/ter/GetTerLocation";
    }

    @Override
    public int getHttpMethod() {
        return 0;
    }

    @Override
    protected Device onRequestFinish(String result) {
        return gson.fromJson(result, Device.class);
    }

    @Override
    protected Device onRequestError(int code, String message) {
        Device device = new Device();
        device.Msg = message;
        return device;
    }
}
