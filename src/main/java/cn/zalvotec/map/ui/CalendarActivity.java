/*
 * Builds a month-by-month calendar for a time window and marks the days on which a device has
 * trips. onCreate first lays out every month's cells from the window's start and end times and
 * shows them through CalendarAdapter, scrolled to the last month. It then asks RouteViewModel for
 * up to 1000 trips in the window. Each reply flags matching cells in the shared mMonthList and
 * refreshes the adapter.
 */
package cn.zalvotec.map.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.map.R;
import cn.zalvotec.map.adapter.CalendarAdapter;
import cn.zalvotec.map.data.MapRepository;
import cn.zalvotec.map.data.remote.model.DateModel;
import cn.zalvotec.map.data.remote.model.RouteModel;
import cn.zalvotec.map.viewmodel.RouteViewModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Months of the window given by "startTime"/"endTime", days with trips of "terId" marked. Only
 * the window's days can be picked; CalendarAdapter returns the picked day to the caller.
 */
public class CalendarActivity extends BaseActivity {
    /**
     * Shared by the cell builders; the day part, the text before the space, is what ranges and
     * trips are compared on.
     */
    private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    /**
     * One list of cells per month, read directly by the adapter, so marking a cell and calling
     * notifyDataSetChanged is enough to redraw it.
     */
    private List<List<DateModel>> mMonthList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.playback_route_calendar_title);
        addListener(R.id.rl_return);
        String startTime = getIntent().getStringExtra("startTime");
        String endTime = getIntent().getStringExtra("endTime");
        buildMonths(startTime, endTime);
        final CalendarAdapter adapter = new CalendarAdapter(this, mMonthList, getResources().getDisplayMetrics().widthPixels);
        RecyclerView rv = (RecyclerView) findViewById(R.id.rv_calendar);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(adapter);
        // Opens on the end month, the one holding the window's last days.
        rv.scrollToPosition(mMonthList.size() - 1);

        RouteViewModel viewModel = ViewModelProviders.of(this, new RouteViewModel.Factory(new MapRepository())).get(RouteViewModel.class);
        // A single page of 1000 trips; trips beyond that are not marked.
        viewModel.getRouteList(1, 1000, startTime, endTime, getIntent().getStringExtra("terId")).observe(this, routeListModel -> {
            if (routeListModel.Items != null) {
                for (RouteModel route : routeListModel.Items) {
                    // The trip's start day decides the cell, so a trip running past midnight marks
                    // only its first day.
                    markRoute(route.StartTime.split(" ")[0]);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * One list per month from the start's month to the end's, each led by the previous month's
     * last days so that its first day falls in its weekday column (Sunday first).
     */
    private void buildMonths(String startTime, String endTime) {
        Calendar end = parseDay(endTime);
        String first = mFormat.format(parseDay(startTime).getTime()).split(" ")[0];
        String last = mFormat.format(end.getTime()).split(" ")[0];
        String today = mFormat.format(Calendar.getInstance().getTime()).split(" ")[0];
        Calendar day = parseDay(startTime);
        // Starts from the 1st of the start month, so that month's earlier days appear but stay
        // unpickable.
        day.set(Calendar.DAY_OF_MONTH, 1);
        // end is midnight of the last day, so the end month's 1st never lies after it and that
        // month is still built; after each month, day sits on the next month's 1st.
        while (!day.after(end)) {
            List<DateModel> month = new ArrayList<>();
            int thisMonth = day.get(Calendar.MONTH);
            // Steps back to the Sunday of the 1st's week. DAY_OF_WEEK runs from 1 (Sunday) to 7,
            // so a 1st on a Wednesday (4) moves back 3 days and gets three lead-in cells. A 1st on
            // a Sunday moves 0 days and gets none.
            day.add(Calendar.DATE, 1 - day.get(Calendar.DAY_OF_WEEK));
            for (; day.get(Calendar.MONTH) != thisMonth; day.add(Calendar.DATE, 1)) {
                month.add(dateModel(day, 1));
            }
            for (; day.get(Calendar.MONTH) == thisMonth; day.add(Calendar.DATE, 1)) {
                DateModel model = dateModel(day, 1);
                String date = model.date.split(" ")[0];
                // Plain string comparison works because yyyy-MM-dd is zero-padded, so text order
                // is date order; both bounds are inclusive.
                if (date.compareTo(first) >= 0 && date.compareTo(last) <= 0) {
                    model.dateType = 2;
                }
                model.isToday = date.equals(today);
                month.add(model);
            }
            mMonthList.add(month);
        }
    }

    private DateModel dateModel(Calendar day, int dateType) {
        DateModel model = new DateModel();
        model.date = mFormat.format(day.getTime());
        model.dateType = dateType;
        return model;
    }

    private void markRoute(String date) {
        for (List<DateModel> month : mMonthList) {
            for (DateModel model : month) {
                // A day at a month's end also appears as a lead-in cell of the next month; only
                // type 2 cells are marked, so the lead-in copy stays plain.
                if (model.dateType == 2 && model.date.startsWith(date)) {
                    model.hasRoute = true;
                }
            }
        }
    }

    /** Midnight of the time's day; an unreadable time reads as today. */
    private Calendar parseDay(String time) {
        Calendar calendar = Calendar.getInstance();
        try {
            // parse reads from the start of the text and ignores the rest, so a full yyyy-MM-dd
            // HH:mm:ss time gives midnight of its day.
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(time));
        } catch (ParseException | NullPointerException e) {
            // The fallback keeps today's date and clears only the clock fields, matching the
            // midnight a parsed day gives.
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
        }
        return calendar;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_return) {
            finish();
        }
    }
}
