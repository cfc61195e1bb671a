package cn.zalvotec.tinker.util;

import android.os.Build;

import java.util.Locale;

/**
 * Phone and system facts sent with the patch log.
 */
public class SystemUtil {

    /**
     * Language of the default locale, e.g. "zh".
     */
    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Android release, e.g. "9".
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Model name from Build.MODEL, as the maker reports it.
     */
    public static String getSystemModel() {
        return Build.MODEL;
    }

    /**
     * Brand from Build.BRAND, as the maker sets it.
     */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }
}
