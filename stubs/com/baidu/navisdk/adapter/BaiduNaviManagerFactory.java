// Stand-in for the Baidu navigation SDK (not available here): the entry to its managers. One engine keeps what the
// app sets: init answers success, a route plan keeps the given points, and the guide view shows
// the route's start and end as text.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class BaiduNaviManagerFactory {

    private static Engine sEngine;

    private static synchronized Engine engine() {
        if (sEngine == null) {
            sEngine = new Engine();
        }
        return sEngine;
    }

    public static IBaiduNaviManager getBaiduNaviManager() {
        return engine();
    }

    public static IBNTTSManager getTTSManager() {
        return engine();
    }

    public static IBNRoutePlanManager getRoutePlanManager() {
        return engine();
    }

    public static IBNRouteGuideManager getRouteGuideManager() {
        return engine();
    }

    private static class Engine implements IBaiduNaviManager, IBNTTSManager, IBNRoutePlanManager,
            IBNRouteGuideManager {

        private boolean mInited;
        private String mTtsAppId;
        private IOnTTSPlayStateChangedListener mTtsListener;
        private Handler mTtsHandler;
        private final List<BNRoutePlanNode> mRoute = new ArrayList<>();
        private TextView mGuideView;

        @Override
        public boolean isInited() {
            return mInited;
        }

        @Override
        public void init(Context context, String sdcardPath, String folderName, INaviInitListener listener) {
            // Calls the listener at once on the calling thread and always reports success with
            // auth status 0, ignoring the context and paths, whereas the navigation SDK checks the
            // app's key and can fail.
            listener.initStart();
            listener.onAuthResult(0, "");
            mInited = true;
            listener.initSuccess();
        }

        @Override
        public void initTTS(Context context, String sdcardPath, String folderName, String appId) {
            // Only keeps the app id: no speech engine starts, and the stored TTS listener and
            // handler are never called.
            mTtsAppId = appId;
        }

        @Override
        public void setOnTTSStateChangedListener(IOnTTSPlayStateChangedListener listener) {
            mTtsListener = listener;
        }

        @Override
        public void setOnTTSStateChangedHandler(Handler handler) {
            mTtsHandler = handler;
        }

        @Override
        public void routeplanToNavi(List<BNRoutePlanNode> nodes, int preference, Bundle options, Handler handler) {
            handler.sendEmptyMessage(1000);
            if (nodes.size() < 2) {
                handler.sendEmptyMessage(1003);
                return;
            }
            mRoute.clear();
            mRoute.addAll(nodes);
            handler.sendEmptyMessage(1002);
            handler.sendEmptyMessage(8000);
        }

        @Override
        public View onCreate(Activity activity) {
            mGuideView = new TextView(activity);
            showRoute();
            return mGuideView;
        }

        @Override
        public void onDestroy() {
            mGuideView = null;
        }

        @Override
        public void resetEndNodeInNavi(BNRoutePlanNode endNode) {
            if (mGuideView != null && !mRoute.isEmpty()) {
                mRoute.set(mRoute.size() - 1, endNode);
                showRoute();
            }
        }

        private void showRoute() {
            mGuideView.setText(mRoute.isEmpty() ? "" : "起点 " + mRoute.get(0) + "\n终点 " + mRoute.get(mRoute.size() - 1));
        }
    }
}
