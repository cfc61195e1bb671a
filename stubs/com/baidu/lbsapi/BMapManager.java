// Stand-in for the Baidu panorama (street view) SDK (not available here): the street view SDK manager; its key check always passes (state 0).
package com.baidu.lbsapi;

import android.content.Context;

public class BMapManager {

    private final Context mContext;

    public BMapManager(Context context) {
        mContext = context;
    }

    public boolean init(MKGeneralListener listener) {
        if (listener != null) {
            listener.onGetPermissionState(0);
        }
        return true;
    }
}
