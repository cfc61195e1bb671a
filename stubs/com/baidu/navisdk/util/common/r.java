// Stand-in for the Baidu navigation SDK (not available here): an obfuscated service released at shutdown (b);
// it holds nothing.
package com.baidu.navisdk.util.common;

public class r {

    private static final r INSTANCE = new r();

    public static r a() {
        return INSTANCE;
    }

    public void b() {
    }
}
