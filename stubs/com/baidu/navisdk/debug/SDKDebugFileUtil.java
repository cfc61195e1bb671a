// Stand-in for the Baidu navigation SDK (not available here): the debug log file; lines go to the Android log.
package com.baidu.navisdk.debug;

import android.util.Log;

public class SDKDebugFileUtil {

    private static final SDKDebugFileUtil INSTANCE = new SDKDebugFileUtil();

    public static SDKDebugFileUtil getInstance() {
        return INSTANCE;
    }

    public void addCoreLog(String tag, String line) {
        Log.d(tag, line);
    }
}
