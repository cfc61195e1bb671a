package cn.zalvotec.msg.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * Phone and app facts sent with the setting and push requests.
 */
public class Tools {

    /**
     * A UUID made from the phone's ANDROID_ID, the same for every call on one phone.
     */
    public static String getMyUUID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // String.valueOf turns a null ANDROID_ID into "null", so a UUID is still made.
        // nameUUIDFromBytes gives a version 3 UUID, the same for the same input.
        return UUID.nameUUIDFromBytes(String.valueOf(androidId).getBytes(Charset.forName("UTF-8"))).toString();
    }

    /**
     * Throws when the package is not found, so callers must handle NameNotFoundException.
     */
    public static String getCurrentVersion(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    /**
     * The phone's system, e.g. "Android 9".
     */
    public static String getSysId(Context context) {
        return "Android " + Build.VERSION.RELEASE;
    }
}
