package cn.zalvotec.base.network;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

import cn.zalvotec.base.mykvdb.KVDatabase;
import cn.zalvotec.base.utils.LogUtil;
import io.reactivex.Flowable;

/**
 * One server endpoint. Subclasses give the path relative to the base URL set in RequestT, the
 * method (0 GET, 1 POST) and how to turn a body or an error into a result. GET sends the params
 * as query string; POST sends the JSON param as body, or the params as a JSON object.
 */
public abstract class NetRequest<T> {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * Ten minutes, converted to 600000 ms when the cache is read.
     */
    private static final long DEFAULT_CACHE_MINUTES = 10L;
    private static final int TIMEOUT_MILLIS = 15000;
    private static final String NETWORK_ERROR = "网络异常";

    protected Gson gson = new Gson();
    /**
     * Insertion order is kept, so the query and JSON body list params in the order added. Params
     * and the JSON body stay set after a request, so reusing this object sends them again.
     */
    private final Map<String, String> mParams = new LinkedHashMap<>();
    private String mJsonParam;

    public abstract String getUrl();

    /**
     * 0 for GET, 1 for POST.
     */
    public abstract int getHttpMethod();

    protected abstract T onRequestFinish(String result);

    protected abstract T onRequestError(int code, String message);

    /**
     * Adds the entries to the params already set; later values replace earlier ones.
     */
    public void addParams(Map<String, String> params) {
        if (params != null) {
            synchronized (mParams) {
                mParams.putAll(params);
            }
        }
    }

    public void addParams(String key, String value) {
        synchronized (mParams) {
            mParams.put(key, value);
        }
    }

    /**
     * Raw JSON body for POST, sent instead of the params.
     */
    public void addJsonParam(String json) {
        mJsonParam = json;
    }

    /**
     * Uncached request; see {@link #request(boolean, String, long, boolean)}.
     */
    public Flowable<T> request() {
        return request(false, null, 0L, false);
    }

    /**
     * Same as {@code request(cache, null, 10, false)}: the URL and params alone form the key.
     */
    public Flowable<T> request(boolean cache) {
        return request(cache, null, DEFAULT_CACHE_MINUTES, false);
    }

    /**
     * Same as {@code request(cache, null, 10, refresh)}: the URL and params alone form the key.
     */
    public Flowable<T> request(boolean cache, boolean refresh) {
        return request(cache, null, DEFAULT_CACHE_MINUTES, refresh);
    }

    /**
     * Cold Flowable doing blocking I/O when subscribed, emitting one item. When cache is true and
     * refresh false, a body stored under (key, URL, params) less than durationMinutes old is
     * parsed with onRequestFinish instead of calling the server; otherwise the server is called
     * and, when cache is true, a successful body is stored. HTTP codes of 400 and above and I/O
     * failures (code -1) emit the value of onRequestError; a null result signals onError.
     */
    public Flowable<T> request(final boolean cache, final String key, final long durationMinutes,
                               final boolean refresh) {
        // fromCallable defers all work to subscription, and each subscribe performs a fresh
        // request. Subscribe on an I/O scheduler.
        return Flowable.fromCallable(() -> execute(cache, key, durationMinutes, refresh));
    }

    private T execute(boolean cache, String key, long durationMinutes, boolean refresh) throws Exception {
        // getUrl() may add params itself, so it runs before the params are read.
        String url = RequestT.getBaseUrl() + getUrl();
        // Any value other than 1 is sent as GET.
        boolean post = getHttpMethod() == 1;
        String query;
        String body = null;
        synchronized (mParams) {
            query = encodeQuery(mParams);
            if (post) {
                // A JSON body set with addJsonParam wins. Otherwise the params map becomes a JSON
                // object such as {"id":"7"}.
                body = mJsonParam != null ? mJsonParam : gson.toJson(mParams);
            }
        }
        // Joins with "&" when the path already has a query: "a?x=1" plus "y=2" gives "a?x=1&y=2".
        // With no params, no "?" is added.
        String fullUrl = !post && !query.isEmpty() ? url + (url.contains("?") ? "&" : "?") + query : url;

        Context context = RequestT.getContext();
        KVDatabase store = cache && context != null ? new KVDatabase(context) : null;
        // A null key becomes the text "null", and a GET has body "null". Identical inputs always
        // map to the same entry.
        String cacheKey = key + "|" + getHttpMethod() + "|" + fullUrl + "|" + body;
        if (store != null && !refresh) {
            String cached = store.get(cacheKey, durationMinutes * 60L * 1000L);
            if (cached != null) {
                // A cached body must still parse to non-null, or the Flowable ends in onError. The
                // server is not tried in that case.
                return checkNotNull(onRequestFinish(cached), "Empty result");
            }
        }

        HttpURLConnection connection = null;
        int code;
        String response;
        try {
            // A malformed URL is an IOException too, so it also ends in onRequestError(-1).
            connection = (HttpURLConnection) new URL(fullUrl).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod(post ? "POST" : "GET");
            if (post) {
                byte[] bytes = body.getBytes(UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // The length is in bytes, not chars: "网络" is 2 chars but 6 UTF-8 bytes.
                connection.setFixedLengthStreamingMode(bytes.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(bytes);
                }
            }
            code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            response = readAll(in);
            if (code >= 400) {
                response = errorMessage(response, connection.getResponseMessage(), code);
            }
        } catch (IOException e) {
            LogUtil.e(fullUrl + " " + e);
            // -1 marks a failure with no HTTP reply. A null from onRequestError becomes onError
            // with this text.
            return checkNotNull(onRequestError(-1, NETWORK_ERROR), NETWORK_ERROR);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        if (code >= 400) {
            return checkNotNull(onRequestError(code, response), response);
        }
        // Only a body with a code below 400 that parsed to non-null is stored. Error replies never
        // are.
        T result = checkNotNull(onRequestFinish(response), "Empty result");
        if (store != null) {
            store.put(cacheKey, response);
        }
        return result;
    }

    private static <R> R checkNotNull(R value, String message) throws IOException {
        if (value == null) {
            // Flowable.fromCallable may not emit null, so a null result is turned into an error
            // carrying the message.
            throw new IOException(message);
        }
        return value;
    }

    private static String encodeQuery(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            // URLEncoder uses form encoding: a space becomes "+", and a null value gives "key="
            // with nothing after it.
            builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
            if (entry.getValue() != null) {
                builder.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        }
        return builder.toString();
    }

    private static String readAll(InputStream in) throws IOException {
        if (in == null) {
            // The error stream can be null, and that reads as an empty body.
            return "";
        }
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), UTF_8);
        }
    }

    /**
     * The server's Msg when the error body is a JSON object holding one, else the body, else the
     * HTTP status text.
     */
    private String errorMessage(String body, String statusText, int code) {
        if (body != null && !body.trim().isEmpty()) {
            try {
                JsonElement element = gson.fromJson(body, JsonElement.class);
                if (element != null && element.isJsonObject()) {
                    JsonObject object = element.getAsJsonObject();
                    // Msg is used only when it is a primitive. A nested object or a JSON null
                    // falls back to the whole body.
                    if (object.has("Msg") && object.get("Msg").isJsonPrimitive()) {
                        return object.get("Msg").getAsString();
                    }
                }
            } catch (RuntimeException ignored) {
                // not JSON: the body itself is the message
            }
            return body;
        }
        return statusText != null ? statusText : "HTTP " + code;
    }
}
