// Stand-in for the Baidu navigation SDK (not available here): an obfuscated statistics start (a); it records
// nothing.
package com.baidu.navisdk.comapi.statistics;

public class b {

    public static void a() {
    }
}
