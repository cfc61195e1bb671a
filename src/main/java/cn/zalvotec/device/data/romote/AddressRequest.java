package cn.zalvotec.device.data.romote;

import cn.zalvotec.base.network.StringRequest;

/**
 * Description 经纬度转地址，结果为地址文本；"404" 表示查不到地址
 */
public class AddressRequest extends StringRequest {
    @Override
    public String getUrl() {
        // A relative path; the caller supplies lat, lng, key and poiCount as parameters.
        return "api/geocoder/GetAddrByCulture";
    }

    @Override
    protected String onRequestError(int code, String message) {
        // A failed lookup reads as the server's own "no address" answer.
        return "404";
    }
}
