/*
 * Serves calls routed to "component_device". Each data action reads its inputs from the call's
 * params, builds a request and passes it to answer, which subscribes on an io thread and sends the
 * result once the server replies; those cases return true to keep the call open. Opening the
 * device details screen answers at once, and an unknown action answers with an error; both of
 * these return false.
 */
package cn.zalvotec.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.device.data.romote.AddressRequest;
import cn.zalvotec.device.data.romote.CollectDeviceListRequest;
import cn.zalvotec.device.data.romote.DeviceDigitalRequest;
import cn.zalvotec.device.data.romote.DeviceFenceRequest;
import cn.zalvotec.device.data.romote.DeviceICCIDRequest;
import cn.zalvotec.device.ui.DeviceInfoActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

/**
 * 设备数据组件：设备位置、围栏、设备列表、地址和流量卡地址，都从服务器取；打开设备详情
 */
public class ComponentDevice implements IComponent {

    /** 流量卡页面 */
    private static final String FLOW_CARD_URL = "http://www3.tracker.example:82/StaticPage/flowcard.html";

    @Override
    public String getName() {
        return "component_device";
    }

    @Override
    public boolean onCall(CC cc) {
        switch (cc.getActionName()) {
            case "device_get_device_digital_by_terid": {
                Device device = cc.getParamItem("map_key_selected_device");
                Map<String, String> params = new HashMap<>();
                // The device param must be present or this throws before any request is made; its
                // TerId is sent as text.
                params.put("terid", String.valueOf(device.TerId));
                answer(cc, new DeviceDigitalRequest(params).request(), digital -> digital.IsSuccess
                        ? CCResult.success("device_key_device_digital", digital) : CCResult.error(digital.Msg));
                return true;
            }
            case "device_get_fence_by_terid": {
                Device device = cc.getParamItem("map_key_selected_device");
                DeviceFenceRequest request = new DeviceFenceRequest();
                request.addParams("terid", String.valueOf(device.TerId));
                answer(cc, request.request(), fence -> fence.IsSuccess
                        ? CCResult.success("device_key_device_fence", fence) : CCResult.error(fence.Msg));
                return true;
            }
            case "device_get_device_list": {
                User user = cc.getParamItem("user_key_user");
                CollectDeviceListRequest request = new CollectDeviceListRequest();
                Map<String, String> params = new HashMap<>();
                params.put("userId", user.UserId);
                // Asks for page 1 with up to 1000 rows in one request; the result carries only
                // model.Items.
                params.put("pageIndex", "1");
                params.put("pageSize", "1000");
                params.put("key", "YOUR_DATA_KEY");
                request.addParams(params);
                answer(cc, request.request(), model -> model.IsSuccess
                        ? CCResult.success("device_key_device_list", model.Items) : CCResult.error(model.Msg));
                return true;
            }
            case "device_get_address_by_latlng": {
                // The param is "lat,lng", for example "30.5,114.3" splits into lat "30.5" and lng
                // "114.3".
                String[] latlog = ((String) cc.getParamItem("device_key_latlog")).split(",");
                AddressRequest request = new AddressRequest();
                Map<String, String> params = new HashMap<>();
                params.put("lat", latlog[0]);
                params.put("lng", latlog[1]);
                params.put("key", "YOUR_GEOCODER_KEY");
                params.put("poiCount", "2");
                request.addParams(params);
                // AddressRequest turns any request error into "404", so that value and an empty
                // address both answer as the error "404"; only a real address is a success.
                answer(cc, request.request(), address -> "404".equals(address) || address.isEmpty()
                        ? CCResult.error("404") : CCResult.success("device_key_device_address", address));
                return true;
            }
            case "device_get_iccid": {
                // Held in finals because the lambda below uses both to build the URL.
                final String appName = cc.getParamItem("web_key_app_name");
                final Object terId = cc.getParamItem("web_key_device_id");
                DeviceICCIDRequest request = new DeviceICCIDRequest();
                request.addParams("terid", String.valueOf(terId));
                request.addParams("key", "YOUR_DATA_KEY");
                // An empty ICCID is an error with an empty message; otherwise the result is the
                // flow card page with iccid, appName and terId appended as encoded query
                // parameters.
                answer(cc, request.request(), iccid -> iccid.isEmpty() ? CCResult.error("")
                        : CCResult.success("web_key_url", Uri.parse(FLOW_CARD_URL).buildUpon()
                        .appendQueryParameter("iccid", iccid)
                        .appendQueryParameter("appName", appName)
                        .appendQueryParameter("terId", String.valueOf(terId))
                        .build().toString()));
                return true;
            }
            case "device_open_device_info": {
                Context context = cc.getContext();
                Intent intent = new Intent(context, DeviceInfoActivity.class);
                intent.putExtra("map_key_selected_device", (Device) cc.getParamItem("map_key_selected_device"));
                // NEW_TASK is always set, because the call's context may not be an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                // The call is answered right after the start, without waiting on the screen.
                CC.sendCCResult(cc.getCallId(), CCResult.success());
                return false;
            }
            default:
                // Unlike the camera and OBD components, an unknown action here answers with an
                // error.
                CC.sendCCResult(cc.getCallId(), CCResult.error("unknown action " + cc.getActionName()));
                return false;
        }
    }

    /**
     * Runs the request off the main thread and sends what toResult makes of its value; a failed
     * request answers its message as an error.
     */
    @SuppressLint("CheckResult")
    private <T> void answer(final CC cc, Flowable<T> request, final Function<T, CCResult> toResult) {
        // The Disposable is not kept, hence the CheckResult suppression; with no observeOn,
        // toResult and sendCCResult run on the io thread.
        request.subscribeOn(Schedulers.io())
                .subscribe(value -> CC.sendCCResult(cc.getCallId(), toResult.apply(value)),
                        throwable -> CC.sendCCResult(cc.getCallId(), CCResult.error(throwable.getMessage())));
    }
}
