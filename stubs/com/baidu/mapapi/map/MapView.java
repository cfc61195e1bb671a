// Stand-in for the Baidu map SDK (not available here): the map view. It draws no tiles; it reports
// the map as loaded once the main looper runs after onCreate, and passes touches and taps to its
// BaiduMap.
package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final BaiduMap mMap = new BaiduMap(this);
    private boolean mDestroyed;
    private boolean mResumed;
    private boolean mZoomControlsShown = true;
    private boolean mScaleControlShown = true;

    public MapView(Context context) {
        super(context);
    }

    public void onCreate(Context context, Bundle savedInstanceState) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed) {
                    mMap.onLoaded();
                }
            }
        });
    }

    public BaiduMap getMap() {
        return mMap;
    }

    public void onResume() {
        mResumed = true;
    }

    public void onPause() {
        mResumed = false;
    }

    public void onDestroy() {
        mDestroyed = true;
        mMap.clear();
    }

    public void showZoomControls(boolean show) {
        mZoomControlsShown = show;
    }

    public void showScaleControl(boolean show) {
        mScaleControlShown = show;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mMap.onTouch(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            mMap.onTap((int) event.getX(), (int) event.getY(), 24 * getResources().getDisplayMetrics().density);
        }
        return true;
    }

    /** Width used for fitting bounds: the view's, or the screen's before layout. */
    int mapWidth() {
        return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    int mapHeight() {
        return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
    }
}
