// Stand-in for the Baidu panorama (street view) SDK (not available here): receives street view events.
package com.baidu.lbsapi.panoramaview;

public interface PanoramaViewListener {

    void onLoadPanoramaBegin();

    void onLoadPanoramaEnd(String json);

    void onLoadPanoramaError(String error);

    void onDescriptionLoadEnd(String json);

    void onCustomMarkerClick(String key);

    void onMessage(String msgName, int msgType);

    void onMoveStart();

    void onMoveEnd();
}
