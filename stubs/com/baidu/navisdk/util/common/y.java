// Stand-in for the Baidu navigation SDK (not available here): an obfuscated message dispatcher; messages
// (a code and an object) go nowhere.
package com.baidu.navisdk.util.common;

public class y {

    private static final y INSTANCE = new y();

    public static y a() {
        return INSTANCE;
    }

    public void a(int what, Object data) {
    }
}
