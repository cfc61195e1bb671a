// Stand-in for the Baidu navigation SDK (not available here): an obfuscated statistics sender released at
// shutdown (d, c); it sends nothing.
package com.baidu.navisdk.comapi.statistics;

public class a {

    private static final a INSTANCE = new a();

    public static a a() {
        return INSTANCE;
    }

    public void c() {
    }

    public void d() {
    }
}
