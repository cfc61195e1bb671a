/*
 * Stand-in for the tracker HTTP API (which cannot be reached here): a small working server on loopback,
 * built on the JDK's com.sun.net.httpserver. It keeps its data in memory, seeded from tracker-data.json
 * beside this file, and answers each endpoint the app calls from that data. Parameter names are read
 * case-insensitively, from the query string, a form body or a JSON object body.
 */
package trackerserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class TrackerServer {

    /** One endpoint: computes the answer from the call and the server's data. */
    public interface Endpoint {
        Object answer(Call call) throws Exception;
    }

    /** An answer with its own HTTP status, or a plain-text body. */
    public static final class Reply {
        final int status;
        final String body;

        public Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    /** One request: its case-insensitive parameters and raw body. */
    public static final class Call {
        public final String body;
        public final byte[] rawBody;
        public final String contentType;
        final Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        Call(String query, byte[] raw, String contentType) {
            this.rawBody = raw;
            this.contentType = contentType == null ? "" : contentType;
            this.body = new String(raw, StandardCharsets.UTF_8);
            parseForm(query);
            String trimmed = body.trim();
            if (trimmed.startsWith("{")) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(trimmed).getAsJsonObject().entrySet()) {
                    JsonElement v = e.getValue();
                    params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            } else if (this.contentType.startsWith("application/x-www-form-urlencoded")) {
                parseForm(body);
            }
        }

        private void parseForm(String form) {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                try {
                    String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                    params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (IOException ignored) {
                    // UTF-8 is always there
                }
            }
        }

        public String param(String name) {
            return params.get(name);
        }

        public String param(String name, String def) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? def : v;
        }

        public int intParam(String name, int def) {
            String v = params.get(name);
            try {
                return v == null || v.isEmpty() ? def : Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    /** Seed files beside this class: the shared tables first, then each module's own. */
    private static final String[] DATA_FILES = {"tracker-data.json", "devicelist-data.json", "order-data.json", "statistics-data.json", "map-data.json", "msg-data.json", "deviceinfo-data.json", "app-data.json", "track-data.json"};
    static final Gson GSON = new Gson();
    private static final Map<String, Endpoint> ENDPOINTS = new ConcurrentHashMap<>();
    private static JsonObject sData;
    private static HttpServer sServer;

    private TrackerServer() {
    }

    /** Starts the server once on 127.0.0.1 and a free port; answers its base URL ("http://127.0.0.1:port/"). */
    public static synchronized String start() throws IOException {
        if (sServer == null) {
            reset();
            UserApi.register();
            DeviceListApi.register();
            OrderApi.register();
            StatisticsApi.register();
            MapApi.register();
            MsgApi.register();
            AppApi.register();
            TrackApi.register();
            sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            sServer.createContext("/", TrackerServer::handle);
            DeviceInfoApi.register(sServer);
            sServer.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "tracker-stub");
                t.setDaemon(true);
                return t;
            }));
            sServer.start();
        }
        return "http://127.0.0.1:" + sServer.getAddress().getPort() + "/";
    }

    /** Puts the data back to the seed files' content; tables of the same name are joined. */
    public static synchronized void reset() {
        sData = new JsonObject();
        for (String file : DATA_FILES) {
            try (InputStream in = TrackerServer.class.getResourceAsStream(file)) {
                JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
                    table(e.getKey()).addAll(e.getValue().getAsJsonArray());
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static JsonArray table(String name) {
        if (!sData.has(name)) {
            sData.add(name, new JsonArray());
        }
        return sData.getAsJsonArray(name);
    }

    /** The device with this TerId, or null. */
    public static JsonObject device(int terId) {
        for (JsonElement e : table("devices")) {
            if (e.getAsJsonObject().get("TerId").getAsInt() == terId) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The agent's id and the ids of every agent below it. */
    public static Set<Integer> agentTree(int agentId) {
        Set<Integer> ids = new LinkedHashSet<>();
        ids.add(agentId);
        for (boolean grew = true; grew; ) {
            grew = false;
            for (JsonElement e : table("agents")) {
                JsonObject agent = e.getAsJsonObject();
                if (ids.contains(agent.get("ParentID").getAsInt()) && ids.add(agent.get("AgentID").getAsInt())) {
                    grew = true;
                }
            }
        }
        return ids;
    }

    static void on(String path, Endpoint endpoint) {
        ENDPOINTS.put(path.toLowerCase(), endpoint);
    }

    /** A {IsSuccess, Msg} answer. */
    static JsonObject result(boolean success, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("IsSuccess", success);
        o.addProperty("Msg", msg);
        return o;
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "").toLowerCase();
            Endpoint endpoint = ENDPOINTS.get(path);
            if (endpoint == null) {
                status = 404;
                body = "no endpoint " + path;
            } else {
                ByteArrayOutputStream raw = new ByteArrayOutputStream();
                try (InputStream in = exchange.getRequestBody()) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        raw.write(buf, 0, n);
                    }
                }
                Call call = new Call(exchange.getRequestURI().getRawQuery(),
                        raw.toByteArray(), exchange.getRequestHeaders().getFirst("Content-Type"));
                Object answer;
                synchronized (TrackerServer.class) {
                    answer = endpoint.answer(call);
                }
                if (answer instanceof Reply) {
                    status = ((Reply) answer).status;
                    body = ((Reply) answer).body;
                } else {
                    body = answer instanceof String ? (String) answer : GSON.toJson(answer);
                }
            }
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
