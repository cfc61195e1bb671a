// Stand-in for the Baidu panorama (street view) SDK (not available here): the street view. It shows nothing; it keeps the place and settings it is given.
package com.baidu.lbsapi.panoramaview;

import android.content.Context;
import android.widget.FrameLayout;

public class PanoramaView extends FrameLayout {

    public enum ImageDefinition {
        ImageDefinitionLow
    }

    private ImageDefinition mImageDefinition;
    private PanoramaViewListener mListener;
    private String mPid;
    private double mLon;
    private double mLat;
    private boolean mPaused;
    private boolean mDestroyed;

    public PanoramaView(Context context) {
        super(context);
    }

    public void setPanoramaImageLevel(ImageDefinition definition) {
        mImageDefinition = definition;
    }

    public void setPanoramaViewListener(PanoramaViewListener listener) {
        mListener = listener;
    }

    public void setPanorama(String pid) {
        mPid = pid;
    }

    public void setPanorama(double lon, double lat) {
        mPid = null;
        mLon = lon;
        mLat = lat;
    }

    public void onPause() {
        mPaused = true;
    }

    public void onResume() {
        mPaused = false;
    }

    public void destroy() {
        mDestroyed = true;
    }
}
