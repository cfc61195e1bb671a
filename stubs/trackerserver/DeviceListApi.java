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
     * The app's where-clause tail: {@code AND clause} repeated, a clause being a predicate or a
     * bracketed OR of predicates, a predicate {@code Field in (a,b)}, {@code Field =v} or
     * {@code Field like '%v%'}. Anything else is refused.
     */
    private static final class Condition {
        private static final Pattern AND = Pattern.compile("(?i)\\s*AND\\s*");
        private static final Pattern OR = Pattern.compile("(?i)\\s*OR\\s*");
        private static final Pattern PREDICATE = Pattern.compile(
                "(?i)\\s*(\\w+)\\s*(?:in\\s*\\(([^)]*)\\)|(=|like)\\s*('(?:[^']|'')*'|[\\w.-]+))\\s*");
        private final String mText;
        private int mPos;

        Condition(String text) {
            mText = text.trim();
        }

        Predicate<JsonObject> all() {
            Predicate<JsonObject> result = d -> true;
            while (mPos < mText.length()) {
                if (!skip(AND)) {
                    throw new IllegalArgumentException(mText.substring(mPos));
                }
                result = result.and(clause());
            }
            return result;
        }

        private boolean skip(Pattern pattern) {
            Matcher m = pattern.matcher(mText).region(mPos, mText.length());
            if (m.lookingAt()) {
                mPos = m.end();
                return true;
            }
            return false;
        }

        private Predicate<JsonObject> clause() {
            if (mPos < mText.length() && mText.charAt(mPos) == '(') {
                mPos++;
                Predicate<JsonObject> result = predicate();
                while (skip(OR)) {
                    result = result.or(predicate());
                }
                if (mPos >= mText.length() || mText.charAt(mPos) != ')') {
                    throw new IllegalArgumentException(mText.substring(mPos));
                }
                mPos++;
                return result;
            }
            return predicate();
        }

        private Predicate<JsonObject> predicate() {
            Matcher m = PREDICATE.matcher(mText).region(mPos, mText.length());
            if (!m.lookingAt()) {
                throw new IllegalArgumentException(mText.substring(mPos));
            }
            mPos = m.end();
            String field = m.group(1);
            if (m.group(2) != null) {
                Set<String> values = new HashSet<>();
                for (String v : m.group(2).split(",")) {
                    values.add(unquote(v.trim()));
                }
                return d -> values.contains(value(d, field));
            }
            String operand = unquote(m.group(4));
            if ("=".equals(m.group(3))) {
                return d -> operand.equals(value(d, field));
            }
            StringBuilder regex = new StringBuilder();
            for (String part : operand.split("(?<=[%_])|(?=[%_])")) {
                regex.append("%".equals(part) ? ".*" : "_".equals(part) ? "." : Pattern.quote(part));
            }
            Pattern like = Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
            return d -> like.matcher(value(d, field)).matches();
        }

        private static String unquote(String v) {
            return v.startsWith("'") && v.endsWith("'") && v.length() > 1
                    ? v.substring(1, v.length() - 1).replace("''", "'") : v;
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
