// Stand-in for the Baidu panorama (street view) SDK (not available here): the street view. It shows, as plain text, the place it was last set to (pano id or longitude,latitude); it keeps the other settings it is given.
package com.baidu.lbsapi.panoramaview;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

public class PanoramaView extends FrameLayout {

    public enum ImageDefinition {
        ImageDefinitionLow
    }

    private ImageDefinition mImageDefinition;
    private PanoramaViewListener mListener;
    private boolean mPaused;
    private boolean mDestroyed;
    /** Shows the place the view was last set to. */
    private final TextView mPlace;

    public PanoramaView(Context context) {
        super(context);
        mPlace = new TextView(context);
        addView(mPlace);
    }

    public void setPanoramaImageLevel(ImageDefinition definition) {
        mImageDefinition = definition;
    }

    public void setPanoramaViewListener(PanoramaViewListener listener) {
        mListener = listener;
    }

    public void setPanorama(String pid) {
        mPlace.setText(pid);
    }

    public void setPanorama(double lon, double lat) {
        mPlace.setText(lon + "," + lat);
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
