package com.bj.jhwlkj.ytcl;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.room.RoomDatabase;

import cn.zalvotec.base.utils.AppExecutors;
import cn.zalvotec.mapbase.baudu.BaiduMapView;

import com.billy.cc.core.component.CC;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import trackerserver.TrackerServer;

/**
 * Runs the app as the manifest names it (BaseApp) against the stub tracker server in this JVM.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @BeforeClass
    public static void startServer() throws Exception {
        // Set once per class, before any test's application is created, so that BaseApp reads this
        // address at start.
        System.setProperty("tracker.base.url", TrackerServer.start());
    }

    /** Also after each test: the next app's start asks the server before that test's @Before runs. */
    @Before
    @After
    public void resetServer() {
        TrackerServer.reset();
    }

    /**
     * Lets the component calls still running answer, and their callbacks run on the main looper, while
     * this test's screens are there: the CC stand-in's calls are static and would answer in a later test.
     */
    protected static void finishComponentCalls() throws Exception {
        // This reads CC's private static executor by reflection. A renamed field throws here, in
        // every test's teardown.
        Field executor = CC.class.getDeclaredField("sExecutor");
        executor.setAccessible(true);
        ThreadPoolExecutor calls = (ThreadPoolExecutor) executor.get(null);
        // Both conditions must hold: no component call still running, and no callback left queued
        // on the main looper.
        waitFor(() -> calls.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Closes the Room databases the app keeps in statics, so each test starts with its own files. */
    @After
    public void closeDatabases() throws Exception {
        finishComponentCalls();
        // Queues a task behind earlier disk work and waits for it to run before the databases that
        // work may use are closed.
        CountDownLatch drained = new CountDownLatch(1);
        new AppExecutors().diskIO().execute(drained::countDown);
        drained.await();
        // Each class must keep its database in a static field named sInstance.
        for (String name : new String[]{"cn.zalvotec.user.data.local.UserDatabase",
                "cn.zalvotec.device.data.local.AgentDatabase", "cn.zalvotec.msg.data.local.AlarmDatabase"}) {
            Field instance = Class.forName(name).getDeclaredField("sInstance");
            instance.setAccessible(true);
            RoomDatabase db = (RoomDatabase) instance.get(null);
            // This is null when the test never opened that database.
            if (db != null) {
                db.close();
                // Clearing the static keeps the next test from getting the closed instance.
                instance.set(null, null);
            }
        }
    }

    /** Idles the main looper until the condition holds, while background work runs. */
    protected static void waitFor(BooleanSupplier condition) {
        // The limit is ten seconds of wall-clock time, not looper time. The sleep gives background
        // threads time between idles.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs work off the main thread (Room refuses queries there) and returns its result. */
    protected static <T> T offMain(Callable<T> work) throws Exception {
        // This blocks until the work ends. An exception it throws comes back wrapped in
        // ExecutionException.
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    /** The next activity the app started, or null. */
    protected static Intent nextStarted() {
        // Each call consumes the intent it returns, so a second call gives the one started after
        // it.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A fresh app start for the map SDK, which keeps its context in a static. */
    protected static void forgetMapSdkContext() throws Exception {
        Field context = BaiduMapView.class.getDeclaredField("sContext");
        context.setAccessible(true);
        context.set(null, null);
    }

    /** Starts the activity an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
        // The intent must name its component explicitly. An implicit intent has no component, and
        // this line throws.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
