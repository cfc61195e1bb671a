// Stand-in for the CC component library: a small working replacement, written from this app's calls.
package com.billy.cc.core.component;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One call to a component action, built with {@link #obtainBuilder(String)}.
 *
 * <p>Components are looked up by {@link IComponent#getName()}: first among the dynamic components
 * registered with {@link #registerComponent(IDynamicComponent)} (so a dynamic component shadows a
 * static one of the same name while it is registered), then among the static components listed in
 * the resource {@code META-INF/services/com.billy.cc.core.component.IComponent}, which are loaded
 * once, on the first call.
 *
 * <p>{@link #call()} runs the component's onCall on the caller's thread and never returns null.
 * When onCall returns true the call waits for {@link #sendCCResult(String, CCResult)}, up to
 * {@link #DEFAULT_TIMEOUT_MAIN_THREAD} ms on the main thread and {@link #DEFAULT_TIMEOUT} ms
 * elsewhere; an answer that comes later is dropped. Async calls wait without a limit, as their
 * answers often wait for the user on another screen. The first result sent for a call wins.
 */
public class CC {

    private static final String TAG = "CC";

    /** How long a call made on the main thread waits for a later answer. */
    public static final long DEFAULT_TIMEOUT_MAIN_THREAD = 2000;
    /** How long a call made on any other thread waits for a later answer. */
    public static final long DEFAULT_TIMEOUT = 10000;

    private static volatile boolean sVerboseLog;
    private static volatile boolean sDebug;

    private static final AtomicInteger sCallCount = new AtomicInteger();
    private static final AtomicInteger sThreadCount = new AtomicInteger();
    private static final Map<String, IDynamicComponent> sDynamicComponents = new ConcurrentHashMap<>();
    private static final Map<String, Pending> sPendingCalls = new ConcurrentHashMap<>();
    private static Map<String, IComponent> sStaticComponents;

    private static final ExecutorService sExecutor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "cc-call-" + sThreadCount.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    });

    private final String mComponentName;
    private final String mActionName;
    private final Context mContext;
    private final Map<String, Object> mParams;
    private final WeakReference<Activity> mCancelActivity;
    private final WeakReference<Fragment> mCancelFragment;
    private volatile String mCallId;
    private volatile boolean mCanceled;
    private volatile boolean mAsync;

    private CC(Builder builder) {
        mComponentName = builder.mComponentName;
        mActionName = builder.mActionName;
        mContext = builder.mContext;
        mParams = new HashMap<>(builder.mParams);
        mCancelActivity = builder.mCancelActivity == null ? null : new WeakReference<>(builder.mCancelActivity);
        mCancelFragment = builder.mCancelFragment == null ? null : new WeakReference<>(builder.mCancelFragment);
    }

    public static Builder obtainBuilder(String componentName) {
        return new Builder(componentName);
    }

    public static void enableVerboseLog(boolean enable) {
        sVerboseLog = enable;
    }

    public static void enableDebug(boolean enable) {
        sDebug = enable;
    }

    /** Registers a dynamic component; it replaces any dynamic one of the same name. */
    public static void registerComponent(IDynamicComponent component) {
        if (component == null || component.getName() == null) {
            return;
        }
        IDynamicComponent previous = sDynamicComponents.put(component.getName(), component);
        if (previous != null && previous != component) {
            debug("dynamic component " + component.getName() + " replaced");
        }
    }

    /** Unregisters a dynamic component if it is the one registered under its name. */
    public static void unregisterComponent(IDynamicComponent component) {
        if (component != null && component.getName() != null) {
            sDynamicComponents.remove(component.getName(), component);
        }
    }

    /** Hands a result to the call waiting under {@code callId}. Results for no waiting call are dropped. */
    public static void sendCCResult(String callId, CCResult result) {
        Pending pending = callId == null ? null : sPendingCalls.get(callId);
        if (pending == null) {
            debug("result for " + callId + " dropped: no call is waiting for it");
            return;
        }
        synchronized (pending) {
            if (pending.mResult != null) {
                debug("second result for " + callId + " dropped");
                return;
            }
            pending.mResult = result != null ? result
                    : CCResult.error(CCResult.CODE_ERROR_NO_RESULT, "null result sent for " + callId);
        }
        pending.mDone.countDown();
    }

    public String getActionName() {
        return mActionName;
    }

    /** The context set on the builder, else the application. */
    public Context getContext() {
        return mContext != null ? mContext : currentApplication();
    }

    /** The id of the running call; pass it to {@link #sendCCResult(String, CCResult)}. */
    public String getCallId() {
        return mCallId;
    }

    /** The parameter stored under {@code key}, or null; cast to whatever the caller expects. */
    @SuppressWarnings("unchecked")
    public <T> T getParamItem(String key) {
        return (T) mParams.get(key);
    }

    /** Calls the component on this thread and returns its result, never null. */
    public CCResult call() {
        CCResult result = doCall();
        verbose(this + " -> " + result);
        return result;
    }

    /** Calls on a pool thread; the callback runs on that thread. */
    public void callAsync(IComponentCallback callback) {
        startAsync(callback, false);
    }

    /** Calls on a pool thread; the callback runs on the main looper. */
    public void callAsyncCallbackOnMainThread(IComponentCallback callback) {
        startAsync(callback, true);
    }

    private CCResult doCall() {
        IComponent component = findComponent(mComponentName);
        if (component == null) {
            return CCResult.error(CCResult.CODE_ERROR_NO_COMPONENT, "no component named " + mComponentName);
        }
        String callId = mComponentName + "#" + sCallCount.incrementAndGet();
        Pending pending = new Pending();
        mCallId = callId;
        sPendingCalls.put(callId, pending);
        try {
            boolean answersLater;
            try {
                answersLater = component.onCall(this);
            } catch (RuntimeException e) {
                Log.e(TAG, "component " + mComponentName + " failed on action " + mActionName, e);
                return CCResult.error(CCResult.CODE_ERROR_EXCEPTION, "component " + mComponentName
                        + " threw " + e + " on action " + mActionName);
            }
            if (pending.mResult != null) {
                return pending.mResult;
            }
            if (!answersLater) {
                return CCResult.error(CCResult.CODE_ERROR_NO_RESULT, "no result from component "
                        + mComponentName + " for action " + mActionName);
            }
            long timeout = isMainThread() ? DEFAULT_TIMEOUT_MAIN_THREAD : DEFAULT_TIMEOUT;
            try {
                if (mAsync) {
                    pending.mDone.await();
                    return pending.mResult;
                }
                if (pending.mDone.await(timeout, TimeUnit.MILLISECONDS)) {
                    return pending.mResult;
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return CCResult.error(CCResult.CODE_ERROR_TIMEOUT, "interrupted while waiting for component "
                        + mComponentName + " on action " + mActionName);
            }
            return CCResult.error(CCResult.CODE_ERROR_TIMEOUT, "component " + mComponentName
                    + " did not answer action " + mActionName + " within " + timeout + " ms");
        } finally {
            sPendingCalls.remove(callId);
        }
    }

    private void startAsync(final IComponentCallback callback, final boolean onMainThread) {
        final Runnable unwatch = watchForDestroy();
        mAsync = true;
        sExecutor.execute(() -> {
            final CCResult result = call();
            if (onMainThread) {
                new Handler(Looper.getMainLooper()).post(() -> deliver(callback, result, unwatch));
            } else {
                deliver(callback, result, unwatch);
            }
        });
    }

    private void deliver(IComponentCallback callback, CCResult result, Runnable unwatch) {
        unwatch.run();
        if (mCanceled) {
            verbose(this + ": callback dropped, its activity or fragment was destroyed");
            return;
        }
        if (callback != null) {
            callback.onResult(this, result);
        }
    }

    private void cancel() {
        mCanceled = true;
    }

    /** Starts watching the activity or fragment given to cancelOnDestroyWith; returns how to stop. */
    private Runnable watchForDestroy() {
        Runnable stopActivity = () -> { };
        Runnable stopFragment = () -> { };
        final Activity activity = mCancelActivity == null ? null : mCancelActivity.get();
        if (activity != null) {
            final Application app = activity.getApplication();
            if (activity.isDestroyed()) {
                cancel();
            } else if (app != null) {
                final Application.ActivityLifecycleCallbacks watcher = new ActivityDestroyWatcher(activity, this);
                app.registerActivityLifecycleCallbacks(watcher);
                stopActivity = () -> app.unregisterActivityLifecycleCallbacks(watcher);
            }
        }
        final Fragment fragment = mCancelFragment == null ? null : mCancelFragment.get();
        if (fragment != null) {
            final Lifecycle lifecycle = fragment.getLifecycle();
            final FragmentDestroyObserver observer = new FragmentDestroyObserver(this);
            runOnMainThread(() -> {
                if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
                    cancel();
                } else {
                    lifecycle.addObserver(observer);
                }
            });
            stopFragment = () -> runOnMainThread(() -> lifecycle.removeObserver(observer));
        }
        final Runnable first = stopActivity;
        final Runnable second = stopFragment;
        return () -> {
            first.run();
            second.run();
        };
    }

    /**
     * Looks only in this process; CC can also reach components in other apps and processes once
     * remote calls are enabled.
     */
    private static IComponent findComponent(String name) {
        if (name == null) {
            return null;
        }
        IComponent dynamic = sDynamicComponents.get(name);
        return dynamic != null ? dynamic : staticComponents().get(name);
    }

    /**
     * Static components come from a ServiceLoader list here; CC registers them through its Gradle
     * plugin at build time.
     */
    private static synchronized Map<String, IComponent> staticComponents() {
        if (sStaticComponents == null) {
            Map<String, IComponent> components = new HashMap<>();
            Iterator<IComponent> it = ServiceLoader.load(IComponent.class, CC.class.getClassLoader()).iterator();
            while (true) {
                IComponent component;
                try {
                    if (!it.hasNext()) {
                        break;
                    }
                } catch (ServiceConfigurationError e) {
                    Log.e(TAG, "cannot read the component list", e);
                    break;
                }
                try {
                    component = it.next();
                } catch (ServiceConfigurationError e) {
                    Log.e(TAG, "cannot load a listed component", e);
                    continue;
                }
                if (components.containsKey(component.getName())) {
                    debug("component " + component.getName() + " listed twice, " + component.getClass().getName()
                            + " ignored");
                } else {
                    components.put(component.getName(), component);
                }
            }
            sStaticComponents = components;
            verbose("static components: " + components.keySet());
        }
        return sStaticComponents;
    }

    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            Log.e(TAG, "cannot find the application", e);
            return null;
        }
    }

    private static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private static void runOnMainThread(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    private static void verbose(String message) {
        if (sVerboseLog) {
            Log.i(TAG, message);
        }
    }

    private static void debug(String message) {
        if (sDebug || sVerboseLog) {
            Log.w(TAG, message);
        }
    }

    @Override
    public String toString() {
        return "CC{" + mComponentName + "/" + mActionName + ", callId=" + mCallId + ", params=" + mParams.keySet() + "}";
    }

    /** The result slot of one running call. */
    private static final class Pending {
        final CountDownLatch mDone = new CountDownLatch(1);
        volatile CCResult mResult;
    }

    /** Cancels a call's callback when the given activity is destroyed. */
    private static final class ActivityDestroyWatcher implements Application.ActivityLifecycleCallbacks {
        private final WeakReference<Activity> mActivity;
        private final CC mCc;

        ActivityDestroyWatcher(Activity activity, CC cc) {
            mActivity = new WeakReference<>(activity);
            mCc = cc;
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (activity == mActivity.get()) {
                mCc.cancel();
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }

    /** Cancels a call's callback when the given fragment is destroyed. */
    static final class FragmentDestroyObserver implements LifecycleObserver {
        private final CC mCc;

        FragmentDestroyObserver(CC cc) {
            mCc = cc;
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        public void onDestroy() {
            mCc.cancel();
        }
    }

    /** Collects what a call needs; {@link #build()} makes the {@link CC}. */
    public static class Builder {
        private final String mComponentName;
        private String mActionName;
        private Context mContext;
        private final Map<String, Object> mParams = new HashMap<>();
        private Activity mCancelActivity;
        private Fragment mCancelFragment;

        private Builder(String componentName) {
            mComponentName = componentName;
        }

        public Builder setActionName(String actionName) {
            mActionName = actionName;
            return this;
        }

        public Builder setContext(Context context) {
            mContext = context;
            return this;
        }

        public Builder addParam(String key, Object value) {
            mParams.put(key, value);
            return this;
        }

        /** An async call's callback is dropped once this activity is destroyed. */
        public Builder cancelOnDestroyWith(Activity activity) {
            mCancelActivity = activity;
            return this;
        }

        /** An async call's callback is dropped once this fragment is destroyed. */
        public Builder cancelOnDestroyWith(Fragment fragment) {
            mCancelFragment = fragment;
            return this;
        }

        public CC build() {
            return new CC(this);
        }
    }
}
