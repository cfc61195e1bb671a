/*
 * Exercises the ride statistics screen of device 1005 against the test tracker server. Before each
 * test, four trips are added to the server's trips table, and open() starts the screen through the
 * statistics component and waits for its first data. The tests then read the on-screen fields,
 * switch between day, week and month tabs, and scroll or tap the daily bars. The expected numbers
 * are all sums or averages of the four seeded trips. The last test checks that the header's right
 * button calls the map component with the selected device.
 */
package cn.zalvotec.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.statistics.adapter.MileageAdapter;
import cn.zalvotec.statistics.ui.StatisticsActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IDynamicComponent;
import com.bj.jhwlkj.ytcl.AppTestBase;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import trackerserver.TrackerServer;

public class StatisticsModuleTest extends AppTestBase {

    /**
     * Captured once when the class loads; every seeded trip date and every expected date line is
     * computed from it.
     */
    private static final LocalDate TODAY = LocalDate.now();
    /**
     * Unpadded month and day, the form the screen's date line is compared against.
     */
    private static final DateTimeFormatter DATE_LINE = DateTimeFormatter.ofPattern("yyyy年M月d日");

    /** Device 1005 (no seeded trips): two rides today, one 40 days ago, one just outside the 90 days. */
    @Before
    public void addTrips() {
        // Today's two rides add up to 10.5 + 4.5 = 15.0 of mileage, and 1800 + 5525 = 7325 s,
        // which is 2 h 2 min 5 s.
        trip(TODAY, 10.5, 1800, 21.0);
        trip(TODAY, 4.5, 5525, 13.5);
        // 90000 s is 25 h, which the day view later shows as "25时" and does not carry over into
        // days.
        trip(TODAY.minusDays(40), 50, 90000, 2.0);
        trip(TODAY.minusDays(91), 99, 3600, 99);
    }

    /**
     * Every trip runs from midnight to 03:00 on its day. The shown durations follow Interval
     * instead (7325 s becomes 02:02:05), so those times don't feed the duration.
     */
    private static void trip(LocalDate day, double mileage, int seconds, double avgSpeed) {
        JsonObject trip = new JsonObject();
        trip.addProperty("TerId", 1005);
        trip.addProperty("StartTime", day + " 00:00:00");
        trip.addProperty("EndTime", day + " 03:00:00");
        trip.addProperty("Mileage", mileage);
        trip.addProperty("Interval", seconds);
        trip.addProperty("AvgSpeed", avgSpeed);
        TrackerServer.table("trips").add(trip);
    }

    /**
     * The component call must succeed and start an activity, which is then launched. The method
     * returns only once the date line has text, that is, once the first statistics are on screen.
     */
    private static StatisticsActivity open() throws Exception {
        Device device = new Device();
        device.TerId = 1005;
        // the device sheet calls the component without an action name
        assertTrue(CC.obtainBuilder("component_statistics").addParam("map_key_selected_device", device)
                .build().call().isSuccess());
        StatisticsActivity activity = launch(nextStarted());
        waitFor(() -> text(activity, R.id.tv_ride_stastics_date_now).length() > 0);
        return activity;
    }

    private static String text(StatisticsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The duration fields with their units, e.g. "02时02分05秒". */
    private static String duration(StatisticsActivity activity) {
        return text(activity, R.id.tv_this_week_total_time_days) + text(activity, R.id.tv_this_week_total_time_days_unit)
                + text(activity, R.id.tv_this_week_total_time_minutes) + text(activity, R.id.tv_this_week_total_time_minutes_unit)
                + text(activity, R.id.tv_this_week_total_time_seconds) + text(activity, R.id.tv_this_week_total_time_seconds_unit);
    }

    /** Mileage, ride count and average speed as shown. */
    private static String totals(StatisticsActivity activity) {
        return text(activity, R.id.tv_this_week_ride_mileages) + " " + text(activity, R.id.tv_this_week_ride_times)
                + " " + text(activity, R.id.tv_this_week_average);
    }

    /**
     * Idling the main looper runs the work the click posted before anything is asserted.
     */
    private static void click(StatisticsActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void statisticsOpenOnTheWeekAndSwitchTabs() throws Exception {
        StatisticsActivity activity = open();
        assertEquals("骑行统计", text(activity, R.id.tv_title));
        assertTrue(activity.findViewById(R.id.tv_ride_stastics_week_title).isEnabled());
        assertFalse(activity.findViewById(R.id.tv_ride_stastics_day_title).isEnabled());
        assertFalse(activity.findViewById(R.id.tv_ride_stastics_month_title).isEnabled());
        LocalDate monday = TODAY.with(DayOfWeek.MONDAY);
        // The week range runs from this week's Monday up to today, not up to Sunday.
        assertEquals(monday.format(DATE_LINE) + "-" + TODAY.format(DATE_LINE), text(activity, R.id.tv_ride_stastics_date_now));
        // a week counts days, hours and minutes, and its speed is mileage over riding hours
        assertEquals("00天02时02分", duration(activity));
        // 7.37 is 15.0 / (7325 / 3600 ≈ 2.035 h), rounded to two places. The 40-day and 91-day
        // trips lie outside the week.
        assertEquals("15.0 2 7.37", totals(activity));

        click(activity, R.id.ll_ride_stastics_day);
        assertTrue(activity.findViewById(R.id.tv_ride_stastics_day_title).isEnabled());
        assertFalse(activity.findViewById(R.id.tv_ride_stastics_week_title).isEnabled());
        assertTrue(activity.findViewById(R.id.v_ride_stastics_day_title_line).isEnabled());
        assertEquals(TODAY.format(DATE_LINE), text(activity, R.id.tv_ride_stastics_date_now));
        // a day counts hours, minutes and seconds, and shows the server's average speed
        assertEquals("02时02分05秒", duration(activity));
        // 17.25 is the mean of the two trips' AvgSpeed values, (21.0 + 13.5) / 2, not mileage over
        // time.
        assertEquals("15.0 2 17.25", totals(activity));
        MileageAdapter adapter = (MileageAdapter) ((RecyclerView) activity.findViewById(R.id.rv_ride_stastics)).getAdapter();
        // The test expects 97 bars. The other test finds today's bar four positions from the end.
        assertEquals(91 + 6, adapter.getItemCount());

        click(activity, R.id.ll_ride_stastics_month);
        assertEquals(TODAY.getYear() + "年" + TODAY.getMonthValue() + "月", text(activity, R.id.tv_ride_stastics_date_now));
        // Forty days back always lies in an earlier month, so the month totals equal today's.
        assertEquals("00天02时02分", duration(activity));
        assertEquals("15.0 2 17.25", totals(activity));
    }

    @Test
    public void barsSnapToTheCentreAndShowIt() throws Exception {
        StatisticsActivity activity = open();
        click(activity, R.id.ll_ride_stastics_day);
        RecyclerView bars = activity.findViewById(R.id.rv_ride_stastics);
        MileageAdapter adapter = (MileageAdapter) bars.getAdapter();
        // Seven bars span the screen width, so one column is a seventh of the width in pixels.
        int width = Resources.getSystem().getDisplayMetrics().widthPixels / 7;
        // a fling that stops a little past 40 columns back snaps the nearest bar into the centre
        bars.smoothScrollBy(-(40 * width + width / 4), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(TODAY.minusDays(40).format(DATE_LINE), text(activity, R.id.tv_ride_stastics_date_now));
        assertEquals("25时00分00秒", duration(activity));
        assertEquals("50.0 1 2.0", totals(activity));

        // Scrolling and idling first lay out today's bar; findViewHolderForAdapterPosition gives
        // null for a position that is not laid out.
        int today = adapter.getItemCount() - 4;
        bars.scrollToPosition(today);
        shadowOf(Looper.getMainLooper()).idle();
        bars.findViewHolderForAdapterPosition(today).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(TODAY.format(DATE_LINE), text(activity, R.id.tv_ride_stastics_date_now));
        assertEquals("02时02分05秒", duration(activity));
    }

    @Test
    public void rightButtonOpensTheTripList() throws Exception {
        List<Object> calls = new ArrayList<>();
        // Records the action name and the TerId of the device each call brings, then reports
        // success for that call.
        IDynamicComponent map = new IDynamicComponent() {
            @Override
            public String getName() {
                return "component_map";
            }

            @Override
            public boolean onCall(CC cc) {
                calls.add(cc.getActionName());
                calls.add(((Device) cc.getParamItem("map_key_selected_device")).TerId);
                CC.sendCCResult(cc.getCallId(), CCResult.success());
                // Returning false tells CC that the result was already sent through sendCCResult.
                return false;
            }
        };
        CC.registerComponent(map);
        // The finally block unregisters the component even when the click throws, so it doesn't
        // outlive this test.
        try {
            click(open(), R.id.iv_head_right);
        } finally {
            CC.unregisterComponent(map);
        }
        List<Object> expected = new ArrayList<>();
        expected.add("map_open_route");
        expected.add(1005);
        assertEquals(expected, calls);
    }
}
