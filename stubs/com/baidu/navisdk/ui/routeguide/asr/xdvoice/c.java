// Stand-in for the Baidu navigation SDK (not available here): the obfuscated voice assistant of the guide; f
// (stop listening) does nothing, as it never listens.
package com.baidu.navisdk.ui.routeguide.asr.xdvoice;

public class c {

    private static final c INSTANCE = new c();

    public static c b() {
        return INSTANCE;
    }

    public void f() {
    }
}
