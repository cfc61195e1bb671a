/*
 * Stand-in tracker server: the message endpoints (alarm count and paging, warn types, the user's warn
 * setting, do-not-disturb and warn style with their saves, GeTui binding), seeded from msg-data.json.
 */
package trackerserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

final class MsgApi {

    private static final String DND_CLOSE = "00:00-00:00,00;00:00-00:00,00;00:00-00:00,00;00:00-00:00,00;00:00-00:00,00;00:00-00:00,00";

    private MsgApi() {
    }

    static void register() {
        TrackerServer.on("api/TerAlarm/GetNewCountByUserId", call -> String.valueOf(alarms(call).size()));
        TrackerServer.on("api/TerAlarm/GetPagingByUserId", MsgApi::alarmPage);
        TrackerServer.on("api/UserDeviceSetting/getWarnType", MsgApi::warnTypes);
        TrackerServer.on("api/UserDeviceSetting/getWarnSetting", call -> setting(call, "WarnSetting"));
        TrackerServer.on("api/UserDeviceSetting/getDoNotDisturb", call -> setting(call, "DoNotDisturb"));
        TrackerServer.on("api/UserDeviceSetting/getWarnStyleSetting", call -> setting(call, "WarnStyle"));
        TrackerServer.on("api/UserDeviceSetting/PostWarnSetting", call -> save(call, "WarnSetting"));
        TrackerServer.on("api/UserDeviceSetting/PostDoNotDisturb", call -> save(call, "DoNotDisturb"));
        TrackerServer.on("api/UserDeviceSetting/PostWarnStyleSetting", call -> save(call, "WarnStyle"));
        TrackerServer.on("api/auth/GetBindGetuiInfo", MsgApi::bindGetui);
    }

    private static JsonObject userById(String userId) {
        for (JsonElement e : TrackerServer.table("users")) {
            if (e.getAsJsonObject().get("UserId").getAsString().equals(userId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The user's saved settings, made from the defaults on first use. */
    private static JsonObject settings(String userId) {
        for (JsonElement e : TrackerServer.table("warnSettings")) {
            if (e.getAsJsonObject().get("UserId").getAsString().equals(userId)) {
                return e.getAsJsonObject();
            }
        }
        StringBuilder all = new StringBuilder();
        for (JsonElement e : TrackerServer.table("warnTypes")) {
            String code = e.getAsJsonObject().get("Code").getAsString();
            if (!code.equals("qtgj")) {
                all.append(code).append(',');
            }
        }
        JsonObject row = new JsonObject();
        row.addProperty("UserId", userId);
        row.addProperty("WarnSetting", all.toString());
        row.addProperty("DoNotDisturb", DND_CLOSE);
        row.addProperty("WarnStyle", "1,1");
        TrackerServer.table("warnSettings").add(row);
        return row;
    }

    private static LocalDateTime time(String text) {
        return LocalDateTime.parse(text.trim().replace(' ', 'T'));
    }

    /**
     * The user's alarms (devices of the user's agent and the agents below) of the types in
     * "condition" (all when empty), StartTime within [StartTime, EndTime], newest first.
     */
    private static List<JsonObject> alarms(TrackerServer.Call call) {
        List<JsonObject> found = new ArrayList<>();
        JsonObject user = userById(call.param("UserId", ""));
        if (user == null) {
            return found;
        }
        Set<Integer> agents = TrackerServer.agentTree(user.get("AgentID").getAsInt());
        List<String> codes = Arrays.asList(call.param("condition", "").split(","));
        LocalDateTime from;
        LocalDateTime to;
        try {
            from = time(call.param("StartTime", "0001-01-01 00:00:00"));
            to = time(call.param("EndTime", "9999-12-31 23:59:59"));
        } catch (DateTimeParseException e) {
            return found;
        }
        for (JsonElement e : TrackerServer.table("alarms")) {
            JsonObject alarm = e.getAsJsonObject();
            JsonObject device = TrackerServer.device(alarm.get("TerId").getAsInt());
            LocalDateTime at = time(alarm.get("StartTime").getAsString());
            if (device != null && agents.contains(device.get("AgentID").getAsInt())
                    && (call.param("condition", "").isEmpty() || codes.contains(alarm.get("AlarmCode").getAsString()))
                    && !at.isBefore(from) && !at.isAfter(to)) {
                found.add(alarm);
            }
        }
        found.sort((a, b) -> b.get("StartTime").getAsString().compareTo(a.get("StartTime").getAsString()));
        return found;
    }

    /** An alarm as the app reads it: the row with its device, agent and type text joined in. */
    private static JsonObject full(JsonObject alarm, String userId) {
        JsonObject out = alarm.deepCopy();
        JsonObject device = TrackerServer.device(alarm.get("TerId").getAsInt());
        out.addProperty("TerName", device.get("TerName").getAsString());
        out.addProperty("IMEI", device.get("IMEI").getAsString());
        out.addProperty("AgentId", device.get("AgentID").getAsInt());
        for (JsonElement e : TrackerServer.table("agents")) {
            if (e.getAsJsonObject().get("AgentID").getAsInt() == device.get("AgentID").getAsInt()) {
                out.addProperty("AgentName", e.getAsJsonObject().get("AgentName").getAsString());
            }
        }
        for (JsonElement e : TrackerServer.table("warnTypes")) {
            if (e.getAsJsonObject().get("Code").getAsString().equals(alarm.get("AlarmCode").getAsString())) {
                out.addProperty("AlarmContent", e.getAsJsonObject().get("Text").getAsString());
            }
        }
        out.addProperty("AlarmTime", alarm.get("StartTime").getAsString().replace('T', ' '));
        out.addProperty("UserId", Integer.parseInt(userId));
        out.addProperty("IsRead", false);
        return out;
    }

    private static Object alarmPage(TrackerServer.Call call) {
        List<JsonObject> found = alarms(call);
        int size = Math.max(1, call.intParam("pageSize", 20));
        int index = Math.max(1, call.intParam("pageIndex", 1));
        JsonArray items = new JsonArray();
        for (int i = (index - 1) * size; i < Math.min(found.size(), index * size); i++) {
            items.add(full(found.get(i), call.param("UserId")));
        }
        JsonObject page = new JsonObject();
        page.addProperty("CurrentPage", index);
        page.addProperty("ItemsPerPage", size);
        page.addProperty("TotalItems", found.size());
        page.addProperty("TotalPages", (found.size() + size - 1) / size);
        page.add("Items", items);
        return page;
    }

    /** Every type, IsOpen telling whether the user receives it. */
    private static Object warnTypes(TrackerServer.Call call) {
        List<String> open = Arrays.asList(settings(call.param("UserId", "")).get("WarnSetting").getAsString().split(","));
        JsonArray types = new JsonArray();
        for (JsonElement e : TrackerServer.table("warnTypes")) {
            JsonObject type = e.getAsJsonObject().deepCopy();
            type.addProperty("IsOpen", open.contains(type.get("Code").getAsString()) ? 1 : 0);
            types.add(type);
        }
        return types;
    }

    private static Object setting(TrackerServer.Call call, String name) {
        if (userById(call.param("UserId", "")) == null) {
            return new TrackerServer.Reply(400, "用户不存在");
        }
        JsonObject answer = TrackerServer.result(true, "");
        answer.addProperty("SettingValue", settings(call.param("UserId")).get(name).getAsString());
        return answer;
    }

    /** Checks the account and MD5 password, then the value's form, and saves it. */
    private static Object save(TrackerServer.Call call, String name) {
        JsonObject user = UserApi.findUser(call.param("account", ""));
        if (user == null || !TrackerServer.md5(user.get("Password").getAsString()).equalsIgnoreCase(call.param("password", ""))) {
            return TrackerServer.result(false, "用户名或密码错误");
        }
        String value = call.param("settingValue", "");
        boolean valid;
        if (name.equals("WarnStyle")) {
            valid = value.matches("[01],[01]");
        } else if (name.equals("DoNotDisturb")) {
            valid = value.matches("(\\d\\d:\\d\\d-\\d\\d:\\d\\d,(00|FF);){5}\\d\\d:\\d\\d-\\d\\d:\\d\\d,(00|FF)");
        } else {
            valid = !value.isEmpty();
            for (String code : value.split(",")) {
                boolean known = false;
                for (JsonElement e : TrackerServer.table("warnTypes")) {
                    known |= e.getAsJsonObject().get("Code").getAsString().equals(code);
                }
                valid &= known;
            }
        }
        if (!valid) {
            return TrackerServer.result(false, "设置值无效");
        }
        settings(user.get("UserId").getAsString()).addProperty(name, value);
        return TrackerServer.result(true, "保存成功");
    }

    /** Binds the GeTui client id to the user after checking the account and MD5 password. */
    private static Object bindGetui(TrackerServer.Call call) {
        JsonObject user = UserApi.findUser(call.param("Account", ""));
        if (user == null || !user.get("UserId").getAsString().equals(call.param("UserId", ""))
                || !TrackerServer.md5(user.get("Password").getAsString()).equalsIgnoreCase(call.param("password", ""))) {
            return TrackerServer.result(false, "用户名或密码错误");
        }
        if (call.param("clientID", "").isEmpty()) {
            return TrackerServer.result(false, "clientID为空");
        }
        JsonObject bind = new JsonObject();
        for (String key : new String[]{"UserId", "clientID", "deviceId", "deviceType", "AppId", "appVer", "sysId"}) {
            bind.addProperty(key, call.param(key, ""));
        }
        TrackerServer.table("getuiBinds").add(bind);
        return TrackerServer.result(true, "绑定成功");
    }
}
