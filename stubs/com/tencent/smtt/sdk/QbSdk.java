// Stand-in for the Tencent X5 browser kernel SDK: a plain stand-in; no X5 kernel is loaded, so pages
// show in the system WebView.
package com.tencent.smtt.sdk;

import android.content.Context;

/**
 * X5 kernel set-up. Initialising reports at once that the core is ready and the X5 view is not in use.
 */
public class QbSdk {

    /** Told when the kernel set-up is done. */
    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5Core);
    }

    private QbSdk() {
    }

    public static void initX5Environment(Context context, PreInitCallback callback) {
        if (callback != null) {
            callback.onCoreInitFinished();
            callback.onViewInitFinished(false);
        }
    }
}
