/*
 * Stand-in tracker server: the device data the maps read (position, fence, the user's device list,
 * device detail) and the address of a point, computed from the nearest place in map-data.json.
 */
package trackerserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.Set;

final class MapApi {

    /** Places farther than this (metres) from every known one have no address. */
    private static final double ADDRESS_REACH = 10000;

    private MapApi() {
    }

    static void register() {
        TrackerServer.on("api/ter/GetTerLocation", call -> withDevice(call, device -> {
            JsonObject answer = device.deepCopy();
            answer.addProperty("IsSuccess", true);
            answer.addProperty("Msg", "");
            return answer;
        }));
        TrackerServer.on("api/fence/GetFenceKey", call -> withDevice(call, MapApi::fence));
        TrackerServer.on("api/ter/GetDetail", call -> withDevice(call, JsonObject::deepCopy));
        TrackerServer.on("api/ter/GetCollectionPagingByUser", MapApi::devicesOfUser);
        TrackerServer.on("api/geocoder/GetAddrByCulture", MapApi::address);
    }

    private interface DeviceAnswer {
        Object answer(JsonObject device);
    }

    /** Answers for the device named by terid, or 404 when there is none. */
    private static Object withDevice(TrackerServer.Call call, DeviceAnswer answer) {
        JsonObject device = TrackerServer.device(call.intParam("terid", -1));
        if (device == null) {
            return new TrackerServer.Reply(404, TrackerServer.result(false, "设备不存在").toString());
        }
        return answer.answer(device);
    }

    /** The device's fence from the fences table; fence is null when it has none. */
    private static Object fence(JsonObject device) {
        int terId = device.get("TerId").getAsInt();
        JsonObject terOrder = new JsonObject();
        terOrder.addProperty("TerId", terId);
        JsonObject extra = new JsonObject();
        extra.add("terOrder", terOrder);
        extra.add("fence", JsonNull.INSTANCE);
        for (JsonElement e : TrackerServer.table("fences")) {
            if (e.getAsJsonObject().get("TerId").getAsInt() == terId) {
                extra.add("fence", e.getAsJsonObject().deepCopy());
            }
        }
        JsonObject answer = TrackerServer.result(true, "");
        answer.add("ExtraData", extra);
        return answer;
    }

    /** An agent sees the devices of its agent tree, any other user its collected devices; paged. */
    private static Object devicesOfUser(TrackerServer.Call call) {
        JsonObject user = null;
        for (JsonElement e : TrackerServer.table("users")) {
            if (e.getAsJsonObject().get("UserId").getAsString().equals(call.param("userId", ""))) {
                user = e.getAsJsonObject();
            }
        }
        if (user == null) {
            return new TrackerServer.Reply(404, TrackerServer.result(false, "用户不存在").toString());
        }
        JsonArray devices = new JsonArray();
        if ("agent".equals(user.get("Role").getAsString())) {
            Set<Integer> agents = TrackerServer.agentTree(user.get("AgentID").getAsInt());
            for (JsonElement e : TrackerServer.table("devices")) {
                if (agents.contains(e.getAsJsonObject().get("AgentID").getAsInt())) {
                    devices.add(e);
                }
            }
        } else {
            for (JsonElement id : user.getAsJsonArray("Collections")) {
                JsonObject device = TrackerServer.device(id.getAsInt());
                if (device != null) {
                    devices.add(device);
                }
            }
        }
        int size = Math.max(1, call.intParam("pageSize", 10));
        int page = Math.max(1, call.intParam("pageIndex", 1));
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(devices.size(), page * size); i++) {
            items.add(devices.get(i).deepCopy());
        }
        JsonObject answer = TrackerServer.result(true, "");
        answer.addProperty("TotalItems", devices.size());
        answer.addProperty("CurrentPage", page);
        answer.addProperty("TotalPages", (devices.size() + size - 1) / size);
        answer.addProperty("ItemsPerPage", size);
        answer.add("Items", items);
        return answer;
    }

    /** The nearest known place with the distance to it, or the body 404 when none is in reach. */
    private static Object address(TrackerServer.Call call) {
        double lat;
        double lng;
        try {
            lat = Double.parseDouble(call.param("lat", ""));
            lng = Double.parseDouble(call.param("lng", ""));
        } catch (NumberFormatException e) {
            return "404";
        }
        JsonObject nearest = null;
        double best = ADDRESS_REACH;
        for (JsonElement e : TrackerServer.table("places")) {
            JsonObject place = e.getAsJsonObject();
            double d = distance(lat, lng, place.get("Lat").getAsDouble(), place.get("Lng").getAsDouble());
            if (d <= best) {
                best = d;
                nearest = place;
            }
        }
        return nearest == null ? "404" : nearest.get("Name").getAsString() + "附近" + Math.round(best) + "米";
    }

    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
