// Stand-in for the Baidu navigation SDK (not available here): the obfuscated cloud configuration; its switch A
// (the Huawei location service) is off.
package com.baidu.navisdk.module.cloudconfig;

public class b {

    private static final b INSTANCE = new b();

    public final Switches c = new Switches();

    public static b a() {
        return INSTANCE;
    }

    public static class Switches {
        public boolean A;
    }
}
