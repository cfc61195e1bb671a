/*
 * Stand-in tracker server: device commands, their last values and sending a command.
 */
package trackerserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

final class OrderApi {

    private OrderApi() {
    }

    static void register() {
        TrackerServer.on("api/order/GetOrderList", OrderApi::orderList);
        TrackerServer.on("api/order/SendOrder", OrderApi::sendOrder);
    }

    /** The device's commands in seed order, each with its last value. */
    private static Object orderList(TrackerServer.Call call) {
        int terId = call.intParam("TerId", 0);
        JsonArray list = new JsonArray();
        for (JsonElement e : TrackerServer.table("orders")) {
            if (e.getAsJsonObject().get("TerId").getAsInt() == terId) {
                list.add(e.deepCopy());
            }
        }
        return list;
    }

    /**
     * Logs the command and keeps a non-empty value as the command's last value; a direct order is
     * sent without one and keeps the device's last answer.
     */
    private static Object sendOrder(TrackerServer.Call call) {
        int terId = call.intParam("TerId", 0);
        String code = call.param("OrderCode", "");
        String value = call.param("OrderValue", "");
        if (TrackerServer.device(terId) == null) {
            return TrackerServer.result(false, "设备不存在");
        }
        for (JsonElement e : TrackerServer.table("orders")) {
            JsonObject order = e.getAsJsonObject();
            if (order.get("TerId").getAsInt() == terId && order.get("OrderCode").getAsString().equals(code)) {
                if (!value.isEmpty()) {
                    order.addProperty("OrderValue", value);
                }
                JsonObject log = new JsonObject();
                log.addProperty("TerId", terId);
                log.addProperty("OrderCode", code);
                log.addProperty("OrderValue", value);
                log.addProperty("UserId", call.param("UserId", ""));
                log.addProperty("SendTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                TrackerServer.table("orderLogs").add(log);
                return TrackerServer.result(true, order.get("Description").getAsString() + "指令发送成功");
            }
        }
        return TrackerServer.result(false, "设备不支持该指令");
    }
}
