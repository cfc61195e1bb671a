package cn.zalvotec.map.uitls;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Times of the playback selection, all as "yyyy-MM-dd HH:mm".
 */
public class DateUtil {

    private static String format(Calendar calendar) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(calendar.getTime());
    }

    /** Midnight, days days before today. */
    private static Calendar midnight(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -days);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        // Seconds are left as they are now; format prints only minutes, so they never show.
        return calendar;
    }

    public static String getNowTime() {
        return format(Calendar.getInstance());
    }

    public static String getTodayTime() {
        return format(midnight(0));
    }

    public static String getYesterdayTime() {
        return format(midnight(1));
    }

    /** Monday 00:00 of this week. */
    public static String getFirstDayOfWeekTime() {
        // DAY_OF_WEEK runs from 1 on Sunday to 7 on Saturday, so (d + 5) % 7 counts days since
        // Monday: Monday (2) gives 0, Sunday (1) gives 6.
        return format(midnight((Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7));
    }

    /** 00:00 of the day 90 days ago, as StatisticsActivity's helper of the same name. */
    public static String get90DaysAgoTime() {
        return format(midnight(90));
    }
}
