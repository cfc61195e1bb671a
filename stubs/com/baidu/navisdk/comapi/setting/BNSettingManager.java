// Stand-in for the Baidu navigation SDK (not available here): the navigation settings: no saved plate, and the
// route sort preference kept in memory.
package com.baidu.navisdk.comapi.setting;

import android.content.Context;

public class BNSettingManager {

    private static int sRouteSort = 1;

    public static String getPlateFromLocal(Context context) {
        return "";
    }

    public static int getDefaultRouteSort() {
        return sRouteSort;
    }

    public static void setDefaultRouteSort(int sort) {
        sRouteSort = sort;
    }
}
