/*
 * Reads a device's ICCID from the device detail endpoint and returns it as a plain string, using
 * the empty string for every failure or missing value.
 */
package cn.zalvotec.device.data.romote;

import android.text.TextUtils;

import cn.zalvotec.base.network.NetRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description 获取设备iccid
 */
public class DeviceICCIDRequest extends NetRequest<String> {
    @Override
    public String getUrl() {
        return "api/ter/GetDetail";
    }

    @Override
    public int getHttpMethod() {
        return 0;
    }

    @Override
    protected String onRequestFinish(String result) {
        String value = "";
        String ICCID = "";
        // Only bodies that start with "{" are parsed; an empty, null or array body skips straight
        // to returning "".
        if (!TextUtils.isEmpty(result) && result.startsWith("{")){
            try {
                // If parsing throws, ICCID stays "" and the method returns "".
                ICCID = new JSONObject(result).optString("ICCID");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A JSON null can come back from optString as the text "null", so that literal counts
            // as missing too: {"ICCID":"123"} gives "123", while {"ICCID":null} gives "".
            if (!TextUtils.isEmpty(ICCID) && !"null".equals(ICCID)){
                value = ICCID;
            }
        }
        return value;
    }

    @Override
    protected String onRequestError(int code, String message) {
        return "";
    }
}
