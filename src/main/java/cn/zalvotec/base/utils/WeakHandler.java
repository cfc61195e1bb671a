package cn.zalvotec.base.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs runnables on the main looper; a thin wrapper over a main-thread Handler.
 */
public class WeakHandler {

    /**
     * Uses the main looper, so it can be built on any thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public WeakHandler() {
    }

    public boolean post(Runnable runnable) {
        // Posted runnables stay referenced until they run or are removed.
        return mHandler.post(runnable);
    }

    public boolean postDelayed(Runnable runnable, long delayMillis) {
        return mHandler.postDelayed(runnable, delayMillis);
    }

    public void removeCallbacks(Runnable runnable) {
        mHandler.removeCallbacks(runnable);
    }
}
