package cn.zalvotec.base.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts from the application context. Call from the main thread; null or empty text shows
 * nothing.
 */
public class ToastHelper {

    private static Context sContext;
    private static Toast sToast;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * Replaces the toast still on screen, so rapid calls do not queue up.
     */
    public static void showToast(String text) {
        // Before init, sContext is null and nothing is shown.
        if (sContext == null || text == null || text.isEmpty()) {
            return;
        }
        if (sToast != null) {
            // Cancelling first removes the previous toast, so the newest text appears at once.
            sToast.cancel();
        }
        sToast = Toast.makeText(sContext, text, Toast.LENGTH_SHORT);
        sToast.show();
    }
}
