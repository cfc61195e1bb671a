// Stand-in for the Umeng analytics SDK: a plain stand-in that records nothing and sends nothing.
package com.umeng.commonsdk;

import android.content.Context;

/**
 * Analytics set-up. Nothing is collected here.
 */
public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    private UMConfigure() {
    }

    public static void init(Context context, int deviceType, String pushSecret) {
    }
}
