// Stand-in for the Baidu map SDK (not available here): a marker icon, kept as the resource id or view it was made from.
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptor {

    final int mResId;
    final View mView;

    BitmapDescriptor(int resId, View view) {
        mResId = resId;
        mView = view;
    }
}
