// Stand-in for the Baidu navigation SDK (not available here): an obfuscated listener set started (b) and stopped
// (a) with the SDK; it listens to nothing.
package com.baidu.navisdk.util.listener;

import android.content.Context;

public class b {

    public static void b(Context context) {
    }

    public static void a() {
    }
}
