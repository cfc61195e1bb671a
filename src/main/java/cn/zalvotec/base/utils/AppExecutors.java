package cn.zalvotec.base.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Executors for database work. diskIO() is one single thread shared by every instance, so tasks
 * run one at a time in the order they were posted. Its thread is a daemon.
 */
public class AppExecutors {

    /**
     * A daemon thread does not keep the JVM from exiting, so queued work may never run.
     */
    private static final Executor DISK_IO = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "disk-io");
        thread.setDaemon(true);
        return thread;
    });

    public AppExecutors() {
    }

    public Executor diskIO() {
        return DISK_IO;
    }
}
