package cn.zalvotec.msg.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time text as the server takes it.
 */
public class TimeUtil {

    /**
     * "yyyy-MM-dd HH:mm:ss", the format MessageActivity.convertTimeToLong reads back.
     */
    public static String getStringFromLong(long millis) {
        // A new SimpleDateFormat on every call, since one instance is not safe across threads; the
        // text uses the device's time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }
}
