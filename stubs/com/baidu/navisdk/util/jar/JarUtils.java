// Stand-in for the Baidu navigation SDK (not available here): the loader of the SDK's jar from the app assets;
// the app ships no such jar.
package com.baidu.navisdk.util.jar;

import android.content.Context;

public class JarUtils {

    public static String getJarName() {
        return "navisdk.jar";
    }

    public static void setAsJar(Context context) {
    }
}
