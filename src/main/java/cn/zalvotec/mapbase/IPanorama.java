/*
 * Contract for a street-view panel: set up its map manager, create its View, point it at or test a
 * LocationData, and follow the host's pause, resume and destroy.
 */
package cn.zalvotec.mapbase;

import android.content.Context;
import android.view.View;

import cn.zalvotec.mapbase.model.LocationData;

/**
 * 街景接口
 */
public interface IPanorama {

    void initBmapManager(Context context);

    View creactPanoramaView(Context context);

    void setPanorama(LocationData locationData);

    boolean hasStreetPano(LocationData locationData);

    void onPause();

    void onResume();

    void onDestroy();
}
