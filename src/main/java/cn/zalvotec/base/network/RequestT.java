package cn.zalvotec.base.network;

import android.content.Context;

/**
 * Holds the server base URL and the application context that every NetRequest uses. Set once
 * when the application starts.
 */
public class RequestT {

    /**
     * Volatile, so values set on the main thread are seen by the I/O threads running requests.
     */
    private static volatile String sBaseUrl = "";
    private static volatile Context sContext;

    public static void init(String baseUrl, Context context) {
        sBaseUrl = baseUrl == null ? "" : baseUrl;
        sContext = context == null ? null : context.getApplicationContext();
    }

    static String getBaseUrl() {
        return sBaseUrl;
    }

    static Context getContext() {
        return sContext;
    }
}
