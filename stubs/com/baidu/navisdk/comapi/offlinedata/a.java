// Stand-in for the Baidu navigation SDK (not available here): the obfuscated offline data manager; there is no
// offline data to check.
package com.baidu.navisdk.comapi.offlinedata;

public class a {

    private static final a INSTANCE = new a();

    public static a a() {
        return INSTANCE;
    }

    public void a(boolean checkNewData) {
    }
}
