// Stand-in for the Baidu navigation SDK (not available here): an obfuscated helper given the context at start;
// it keeps it.
package com.baidu.navisdk.util.common;

import android.content.Context;

public class m {

    private static Context sContext;

    public static void a(Context context) {
        sContext = context.getApplicationContext();
    }
}
