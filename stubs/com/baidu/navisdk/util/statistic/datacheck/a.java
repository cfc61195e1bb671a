// Stand-in for the Baidu navigation SDK (not available here): an obfuscated data check released at shutdown (b).
package com.baidu.navisdk.util.statistic.datacheck;

public class a {

    private static final a INSTANCE = new a();

    public static a a() {
        return INSTANCE;
    }

    public void b() {
    }
}
