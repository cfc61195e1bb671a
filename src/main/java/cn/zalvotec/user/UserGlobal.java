/*
 * Holds the current account and password in static fields shared across the user module.
 */
package cn.zalvotec.user;

public class UserGlobal {
    public static String account;
    public static String password;
}
