/*
 * Stand-in tracker server: the device list endpoints, a user's devices page by page (below an agent
 * of the user's tree, filtered by the SQL-like condition the app sends, sorted) and the agents of
 * the user's tree with their device counts.
 */
package trackerserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class DeviceListApi {

    private DeviceListApi() {
    }

    static void register() {
        TrackerServer.on("api/ter/GetPagingByUser", DeviceListApi::devicePage);
        TrackerServer.on("api/agent/getall", DeviceListApi::agents);
    }

    /** The user the account and MD5 password name, or null. */
    private static JsonObject caller(TrackerServer.Call call) {
        JsonObject user = UserApi.findUser(call.param("account", ""));
        if (user == null || !TrackerServer.md5(user.get("Password").getAsString()).equalsIgnoreCase(call.param("password", ""))) {
            return null;
        }
        return user;
    }

    private static TrackerServer.Reply refuse(int status, String msg) {
        return new TrackerServer.Reply(status, TrackerServer.result(false, msg).toString());
    }

    private static Object devicePage(TrackerServer.Call call) {
        JsonObject user = caller(call);
        if (user == null) {
            return refuse(401, "用户名或密码错误");
        }
        int userAgent = user.get("AgentID").getAsInt();
        int agentId = call.intParam("agentId", userAgent);
        if (!TrackerServer.agentTree(userAgent).contains(agentId)) {
            return refuse(403, "无权查看该机构");
        }
        Set<Integer> agents = TrackerServer.agentTree(agentId);
        List<JsonObject> rows = new ArrayList<>();
        try {
            Predicate<JsonObject> filter = new Condition(call.param("condition", "")).all();
            for (JsonElement e : TrackerServer.table("devices")) {
                JsonObject device = e.getAsJsonObject();
                if (agents.contains(device.get("AgentID").getAsInt()) && filter.test(device)) {
                    rows.add(device);
                }
            }
        } catch (IllegalArgumentException e) {
            return refuse(400, "查询条件错误: " + e.getMessage());
        }
        String field = call.param("sortField", "VirSortField");
        final String sortField = "VirSortField".equalsIgnoreCase(field) ? "TerId" : field;
        if (!rows.isEmpty() && !rows.get(0).has(sortField)) {
            return refuse(400, "排序字段错误: " + field);
        }
        Comparator<JsonObject> order = (a, b) -> compare(a.get(sortField), b.get(sortField));
        if ("DESC".equalsIgnoreCase(call.param("sortWay", ""))) {
            order = order.reversed();
        }
        rows.sort(order.thenComparing(d -> d.get("TerId").getAsInt()));

        int pageSize = Math.max(1, call.intParam("pageSize", 15));
        int pageIndex = Math.max(1, call.intParam("pageIndex", 1));
        JsonArray items = new JsonArray();
        for (int i = (pageIndex - 1) * pageSize; i < Math.min(rows.size(), pageIndex * pageSize); i++) {
            items.add(rows.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("TotalItems", rows.size());
        answer.addProperty("CurrentPage", pageIndex);
        answer.addProperty("TotalPages", (rows.size() + pageSize - 1) / pageSize);
        answer.addProperty("ItemsPerPage", pageSize);
        answer.add("Context", null);
        answer.add("Items", items);
        return answer;
    }

    /** Every agent of the user's tree with the devices below it (TerAllCount) and those online (RunStatus 1 or 2). */
    private static Object agents(TrackerServer.Call call) {
        JsonObject user = caller(call);
        if (user == null) {
            return refuse(401, "用户名或密码错误");
        }
        Set<Integer> tree = TrackerServer.agentTree(user.get("AgentID").getAsInt());
        JsonArray answer = new JsonArray();
        for (JsonElement e : TrackerServer.table("agents")) {
            JsonObject agent = e.getAsJsonObject().deepCopy();
            if (!tree.contains(agent.get("AgentID").getAsInt())) {
                continue;
            }
            Set<Integer> below = TrackerServer.agentTree(agent.get("AgentID").getAsInt());
            int all = 0;
            int online = 0;
            for (JsonElement d : TrackerServer.table("devices")) {
                JsonObject device = d.getAsJsonObject();
                if (below.contains(device.get("AgentID").getAsInt())) {
                    all++;
                    int status = device.get("RunStatus").getAsInt();
                    online += status == 1 || status == 2 ? 1 : 0;
                }
            }
            agent.addProperty("TerAllCount", all);
            agent.addProperty("TerOnlineCount", online);
            answer.add(agent);
        }
        return answer;
    }

    private static int compare(JsonElement a, JsonElement b) {
        JsonPrimitive x = a == null || a.isJsonNull() ? new JsonPrimitive("") : a.getAsJsonPrimitive();
        JsonPrimitive y = b == null || b.isJsonNull() ? new JsonPrimitive("") : b.getAsJsonPrimitive();
        if (x.isNumber() && y.isNumber()) {
            return Double.compare(x.getAsDouble(), y.getAsDouble());
        }
        return x.getAsString().compareTo(y.getAsString());
    }

    /**
     * The app's where-clause tail: {@code AND Field in (a,b)} or {@code AND Field =v}, repeated.
     * Anything else is refused.
     */
    private static final class Condition {
        private static final Pattern PREDICATE = Pattern.compile(
                "(?i)\\s*AND\\s+(\\w+)\\s*(?:in\\s*\\(([^)]*)\\)|=\\s*([\\w.-]+))\\s*");
        private final String mText;

        Condition(String text) {
            mText = text.trim();
        }

        Predicate<JsonObject> all() {
            Predicate<JsonObject> result = d -> true;
            Matcher m = PREDICATE.matcher(mText);
            int pos = 0;
            while (pos < mText.length()) {
                if (!m.region(pos, mText.length()).lookingAt()) {
                    throw new IllegalArgumentException(mText.substring(pos));
                }
                pos = m.end();
                String field = m.group(1);
                Set<String> values = new HashSet<>();
                for (String v : (m.group(2) != null ? m.group(2) : m.group(3)).split(",")) {
                    values.add(v.trim());
                }
                result = result.and(d -> values.contains(value(d, field)));
            }
            return result;
        }

        private static String value(JsonObject device, String field) {
            JsonElement v = device.get(field);
            if (v == null) {
                throw new IllegalArgumentException("no field " + field);
            }
            return v.isJsonNull() ? "" : v.getAsString();
        }
    }
}
