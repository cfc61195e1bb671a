/*
 * Shows Baidu street panoramas in a PanoramaView behind IPanorama. creactPanoramaView builds the
 * view at low image quality and gets the PanoramaRequest. setPanorama, hasStreetPano and the
 * lifecycle methods then use those two objects, so the view must be created first. setPanorama
 * remembers the last location so it can skip repeated loads.
 */
package cn.zalvotec.mapbase.baudu;

import android.content.Context;
import android.view.View;

import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.mapbase.IPanorama;
import cn.zalvotec.mapbase.model.LocationData;

import com.baidu.lbsapi.BMapManager;
import com.baidu.lbsapi.MKGeneralListener;
import com.baidu.lbsapi.model.BaiduPanoData;
import com.baidu.lbsapi.panoramaview.PanoramaRequest;
import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.lbsapi.panoramaview.PanoramaViewListener;

/**
 * 百度街景
 *
 */

public class BaiduPanorama implements IPanorama {
    private PanoramaView mPanoramaView;//百度街景view
    private PanoramaRequest mPanoramaRequest;//百度街景信息请求
    /**
     * The last location passed to setPanorama; it is compared on latitude and longitude only.
     */
    LocationData mLocationData=null;

    @Override
    public void initBmapManager(Context context) {
        // Initialises the SDK manager with the application context; the permission-state callback
        // ignores the state it receives.
        BMapManager bMapManager = new BMapManager(context.getApplicationContext());
        bMapManager.init(new MKGeneralListener() {
            @Override
            public void onGetPermissionState(int state) {

            }
        });
    }

    @Override
    public View creactPanoramaView(Context context) {
        // Each call replaces the held view and request, so the lifecycle methods act only on the
        // most recent view.
        mPanoramaView = new PanoramaView(context.getApplicationContext());
        mPanoramaView.setPanoramaImageLevel(PanoramaView.ImageDefinition.ImageDefinitionLow);
        mPanoramaRequest = PanoramaRequest.getInstance(context.getApplicationContext());

        // Every callback is empty, so load errors and messages are not acted on.
        mPanoramaView.setPanoramaViewListener(new PanoramaViewListener() {

            @Override
            public void onLoadPanoramaBegin() {

            }

            @Override
            public void onLoadPanoramaEnd(String json) {

            }

            @Override
            public void onLoadPanoramaError(String error) {

            }

            @Override
            public void onDescriptionLoadEnd(String json) {

            }

            @Override
            public void onCustomMarkerClick(String key) {

            }

            @Override
            public void onMessage(String msgName, int msgType) {

            }

            @Override
            public void onMoveStart() {

            }

            @Override
            public void onMoveEnd() {

            }
        });
        return mPanoramaView;
    }

    /**
     * Reloads only when the coordinates differ from the last shown location. Repeating the same
     * point does nothing. A null location shows the default panorama.
     */
    @Override
    public void setPanorama(LocationData  locationData) {
        // A change of pid alone, with the same coordinates, does not reload. Coordinates are
        // compared as exact doubles, so any small difference causes a reload.
        if(mLocationData==null||locationData==null||mLocationData.latitude!=locationData.latitude||
                mLocationData.longitude!=locationData.longitude){
            mLocationData=locationData;

            if (locationData == null) {
                // A fixed panorama id is shown when no location is given.
                mPanoramaView.setPanorama("0100220000130817164838355J5");
            } else {
                LogUtil.e("街景："+locationData.latitude+ ":"+locationData.longitude);
                // A non-empty pid takes precedence over coordinates. The coordinate overload takes
                // longitude before latitude.
                if (locationData.pid == null || "".equals(locationData.pid)) {
                    mPanoramaView.setPanorama(locationData.longitude, locationData.latitude);
                } else {
                    mPanoramaView.setPanorama(locationData.pid);
                }
            }
        }

    }

    @Override
    public boolean hasStreetPano(LocationData locationData) {
        // Looks up panorama data by longitude then latitude, using the request from
        // creactPanoramaView. A null locationData throws a NullPointerException here.
        BaiduPanoData baiduPanoData=mPanoramaRequest.getPanoramaInfoByLatLon(locationData.longitude, locationData.latitude);
        return baiduPanoData.hasStreetPano();
    }

    @Override
    public void onPause() {
        // The null checks let lifecycle calls arrive before creactPanoramaView without failing.
        if(mPanoramaView!=null){
            mPanoramaView.onPause();
        }
    }

    @Override
    public void onResume() {
        if(mPanoramaView!=null){
            mPanoramaView.onResume();
        }
    }

    @Override
    public void onDestroy() {
        if(mPanoramaView!=null){
            mPanoramaView.destroy();
        }
    }
}
