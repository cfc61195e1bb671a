package cn.zalvotec.base.network;

import io.reactivex.Scheduler;

/**
 * Scheduler running work on the Android main thread.
 */
public final class AndroidSchedulers {

    private AndroidSchedulers() {
    }

    /**
     * The full name is needed because RxAndroid's class has the same simple name as this one.
     */
    public static Scheduler mainThread() {
        return io.reactivex.android.schedulers.AndroidSchedulers.mainThread();
    }
}
