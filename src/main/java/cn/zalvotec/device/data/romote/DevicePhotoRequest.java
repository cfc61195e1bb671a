/*
 * Fetches a device's picture list, handing back a new empty list both on error and for an empty
 * array body.
 */
package cn.zalvotec.device.data.romote;

import cn.zalvotec.base.network.NetRequest;
import cn.zalvotec.device.data.romote.model.DevicePhotoModel;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Description 设备图片列表
 */
public class DevicePhotoRequest extends NetRequest<List<DevicePhotoModel>> {
    @Override
    public String getUrl() {
        return "api/CustomerInfo/GetPictureList";
    }

    @Override
    public int getHttpMethod() {
        return 0;
    }

    @Override
    protected List<DevicePhotoModel> onRequestFinish(String result) {
        List<DevicePhotoModel> imageList;
        // Only the exact text "[]" builds an empty list without Gson; any other body, even "[ ]"
        // with a space, goes through Gson.
        if (result.equals("[]")) {
            imageList = new ArrayList<>();
        } else {
            imageList = gson.fromJson(result, new TypeToken<List<DevicePhotoModel>>() {
            }.getType());
        }
        return imageList;
    }

    @Override
    protected List<DevicePhotoModel> onRequestError(int code, String message) {
        return new ArrayList<>();
    }
}
