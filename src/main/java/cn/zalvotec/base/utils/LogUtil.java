package cn.zalvotec.base.utils;

import android.content.Context;
import android.util.Log;

/**
 * Error log helper; null messages are logged as "null". In debug mode the calling class and
 * line are added to the message.
 */
public class LogUtil {

    private static final String TAG = "LogUtil";

    private static boolean sDebugMode;
    private static Context sContext;

    public static void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }

    public static void setContext(Context context) {
        sContext = context == null ? null : context.getApplicationContext();
    }

    public static void e(String msg) {
        // Tags with the package name once setContext has run, else with "LogUtil".
        String tag = sContext != null ? sContext.getPackageName() : TAG;
        String text = String.valueOf(msg);
        if (sDebugMode) {
            StackTraceElement[] stack = new Throwable().getStackTrace();
            if (stack.length > 1) {
                // stack[0] is this method, so stack[1] is its caller, e.g. "a.b.MainActivity:42
                // msg".
                text = stack[1].getClassName() + ":" + stack[1].getLineNumber() + " " + text;
            }
        }
        Log.e(tag, text);
    }
}
