// Stand-in for the Baidu navigation SDK (not available here): an obfuscated statistics service started (g) and
// stopped (b) with the SDK; it records nothing.
package com.baidu.navisdk.util.statistic;

public class q {

    private static final q INSTANCE = new q();

    public static q a() {
        return INSTANCE;
    }

    public void g() {
    }

    public void b() {
    }
}
