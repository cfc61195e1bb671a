/*
 * Shows ride statistics for one device as a horizontal strip of columns, seven visible at a time,
 * with the fourth visible column highlighted and its figures shown below the strip. subscribeUI
 * makes two requests over the last 90 days: the type "3" result fills dayList, which the day and
 * week tabs share, and the type "2" result fills monthList and then selects the week tab. Tab
 * clicks set the adapter's TYPE and data source, which decide how dates and durations are
 * formatted. The scroll listener and the item-click handler both snap the strip to whole columns
 * and keep middlePosition equal to the first visible index plus three. reFreshBottomDatas and the
 * setters then redraw the lower texts from that entry.
 */
package cn.zalvotec.statistics.ui;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.statistics.R;
import cn.zalvotec.statistics.adapter.MeleageModel;
import cn.zalvotec.statistics.adapter.MileageAdapter;
import cn.zalvotec.statistics.remote.StatisticsModel;
import cn.zalvotec.statistics.remote.StatisticsRepository;
import cn.zalvotec.statistics.viewmodel.StatisticsViewModel;

import com.billy.cc.core.component.CC;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Click ids registered through addListener in onCreate arrive in onClick; getS and mLoadingDialog
 * are used as provided by BaseActivity.
 */
public class StatisticsActivity extends BaseActivity {

    private TextView mTvRideStasticsDayTitle;
    private View mVRideStasticsDayTitleLine;
    private TextView mTvRideStasticsWeekTitle;
    private View mTvRideStasticsWeekTitleLine;
    private TextView mTvRideStasticsMonthTitle;
    private View mTvRideStasticsMonthTitleLine;
    private TextView mTvRideStasticsDateNow;
    private TextView mTvThisWeekAverage;
    private TextView mTvThisWeekRideTimes;
    private TextView mTvThisWeekRideMileages;
    private TextView mTvThisWeekTotalTimeDaysUnit;
    private TextView mTvThisWeekTotalTimeMinutesUnit;
    private TextView mTvThisWeekTotalTimeSecondsUnit;
    private TextView mTvThisWeekTotalTimeMinutes;
    private TextView mTvThisWeekTotalTimeDays;
    private TextView mTvThisWeekTotalTimeSeconds;
    private StatisticsViewModel mStatisticsViewModel;
    /**
     * Filled by the first response (type "3"); used as the data source for both the day and week
     * tabs.
     */
    private List<StatisticsModel.ExtraDataBean> dayList = new ArrayList<>();
    /**
     * Filled by the type "2" response and used only by the month tab.
     */
    private List<StatisticsModel.ExtraDataBean> monthList = new ArrayList<>();
    private RecyclerView mRvRideStastics;
    private MileageAdapter mMileageAdapter;
    /**
     * Set from the sign of the last horizontal scroll delta: true when dx is positive.
     */
    private boolean scrolldirection;
    /**
     * Last horizontal delta in pixels; the idle handler treats 15 or more as a fast scroll near
     * the end of the strip.
     */
    private int scrollspeed;
    /**
     * Adapter index of the highlighted column, kept as first visible index + 3 because seven
     * columns fit on screen; 3 means the strip starts at item 0.
     */
    private int middlePosition = 3;
    Handler mHandler = new Handler();
    /**
     * One column in pixels, a seventh of the screen width with integer division, e.g. 1080 px
     * gives 154; scroll offsets are divided by it to get column indexes.
     */
    int width = Resources.getSystem().getDisplayMetrics().widthPixels / 7;
    /**
     * Time of the last accepted item click, for the 400 ms debounce in onItemClick.
     */
    private long preClickTime;
    /**
     * Request type; it starts as "3" and becomes "2" after the first response, and it decides
     * which list a response fills.
     */
    String type = "3";
    /**
     * Set by an item click before moveToPosition, which clears it again before returning; the idle
     * handler skips snapping while it is true.
     */
    private boolean isItemClicked;
    /**
     * Created lazily and reused by both the snap and click paths; it reads middlePosition when it
     * runs, so it highlights the latest value.
     */
    private Runnable mRunnable;
    /**
     * Device from the launching intent; its TerId goes into both statistics requests and the
     * device is passed on when the route action is called.
     */
    private Device mDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);
        mDevice = (Device) getIntent().getParcelableExtra("map_key_selected_device");
        initView();
        // These ids are dispatched to onClick.
        addListener(R.id.rl_return, R.id.ll_ride_stastics_day, R.id.ll_ride_stastics_week, R.id.iv_head_right,
                R.id.ll_ride_stastics_month);
        // Runs after initView because its observers call changeDataAndRefreshUI, which needs the
        // views and the adapter.
        subscribeUI();
    }


    private void initView() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getS(R.string.ride_stastics_ride_stastics));
        mTvRideStasticsDayTitle = (TextView) findViewById(R.id.tv_ride_stastics_day_title);
        mVRideStasticsDayTitleLine = findViewById(R.id.v_ride_stastics_day_title_line);
        // The underlines start disabled; changeDataAndRefreshUI enables those of the chosen tab.
        mVRideStasticsDayTitleLine.setEnabled(false);
        mTvRideStasticsWeekTitle = (TextView) findViewById(R.id.tv_ride_stastics_week_title);
        mTvRideStasticsWeekTitleLine = findViewById(R.id.tv_ride_stastics_week_title_line);
        mTvRideStasticsWeekTitleLine.setEnabled(false);
        mTvRideStasticsMonthTitle = (TextView) findViewById(R.id.tv_ride_stastics_month_title);
        mTvRideStasticsMonthTitleLine = findViewById(R.id.tv_ride_stastics_month_title_line);
        mTvRideStasticsMonthTitleLine.setEnabled(false);
        mTvRideStasticsDateNow = (TextView) findViewById(R.id.tv_ride_stastics_date_now);
        mTvThisWeekAverage = (TextView) findViewById(R.id.tv_this_week_average);
        mTvThisWeekRideTimes = (TextView) findViewById(R.id.tv_this_week_ride_times);
        mTvThisWeekRideMileages = (TextView) findViewById(R.id.tv_this_week_ride_mileages);
        mTvThisWeekTotalTimeDaysUnit = (TextView) findViewById(R.id.tv_this_week_total_time_days_unit);
        mTvThisWeekTotalTimeMinutesUnit = (TextView) findViewById(R.id.tv_this_week_total_time_minutes_unit);
        mTvThisWeekTotalTimeSecondsUnit = (TextView) findViewById(R.id.tv_this_week_total_time_seconds_unit);
        mTvThisWeekTotalTimeMinutes = (TextView) findViewById(R.id.tv_this_week_total_time_minutes);
        mTvThisWeekTotalTimeDays = (TextView) findViewById(R.id.tv_this_week_total_time_days);
        mTvThisWeekTotalTimeSeconds = (TextView) findViewById(R.id.tv_this_week_total_time_seconds);
        //骑行统计
        mRvRideStastics = (RecyclerView) findViewById(R.id.rv_ride_stastics);
        // Horizontal layout, so computeHorizontalScrollOffset below measures how far the strip has
        // moved.
        mRvRideStastics.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mMileageAdapter = new MileageAdapter(getApplicationContext());
        mRvRideStastics.setAdapter(mMileageAdapter);
        // Snaps the strip to whole columns when scrolling stops and refreshes the highlighted
        // item.
        mRvRideStastics.addOnScrollListener(new RecyclerView.OnScrollListener() {


            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // Skips snapping while a click is being handled by moveToPosition.
                        if (!isItemClicked) {

                            // Column index rounded half up, e.g. offset 500 with width 154 gives
                            // 3.2467, which rounds to 3.
                            int intPosition = new BigDecimal((double) mRvRideStastics.computeHorizontalScrollOffset() / (double) width).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                            // Same ratio kept to two decimals, 3.25 in the example; subPosition
                            // then gets 3 - 3.25 = -0.25.
                            double doublePosition = new BigDecimal((double) mRvRideStastics.computeHorizontalScrollOffset() / (double) width).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                            double sub = intPosition - doublePosition;
                            double subPosition = new BigDecimal(sub).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                            // Pixels scrolled past the last column boundary, 500 % 154 = 38 in the
                            // example.
                            int remainder = mRvRideStastics.computeHorizontalScrollOffset() % width;
                            RecyclerView.LayoutManager layoutManager = mRvRideStastics.getLayoutManager();
                            // initView installs a LinearLayoutManager, so this branch is the one
                            // taken; the else branch decides using the last scroll direction and
                            // speed.
                            if (layoutManager != null && layoutManager instanceof LinearLayoutManager) {
                                // More than half a column past the boundary snaps forward by the
                                // rest, e.g. remainder 100 of 154 scrolls by 54. Otherwise the
                                // strip jumps back to the start of the current column.
                                if (remainder * 2 > width) {
                                    mRvRideStastics.scrollBy(width - remainder, 0);
                                    // Read after scrollBy so the first fully visible column
                                    // reflects the snapped position; the middle is three columns
                                    // to its right.
                                    int firstCompletelyVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
                                    middlePosition = firstCompletelyVisibleItemPosition + 3;
                                    if (mRunnable == null)
                                        mRunnable = new Runnable() {
                                            @Override
                                            public void run() {
                                                mMileageAdapter.highlightItem(middlePosition);
                                            }
                                        };
                                    // The highlight is deferred 5 ms through the handler instead
                                    // of being applied inline.
                                    mHandler.postDelayed(mRunnable, 5);
                                } else {
                                    // getMiddlePosition truncates offset/width, e.g. 500/154 gives
                                    // 3 and middle 6; scrollToPosition(3) then puts column 3 at
                                    // the left edge.
                                    getMiddlePosition();
                                    mRvRideStastics.scrollToPosition(middlePosition - 3);
                                    mMileageAdapter.highlightItem(middlePosition);
                                }
                            } else {
                                if (scrolldirection) {
                                    // Scrolling right with the rounded column at the last page
                                    // start (size - 7) and rounded above the exact value. A fast
                                    // scroll (dx of 15 or more) then jumps to the final middle,
                                    // size - 4.
                                    if (intPosition == mMileageAdapter.showData.size() - 1 - 6 && subPosition >= 0.01) {
                                        if (scrollspeed >= 15) {
                                            middlePosition = mMileageAdapter.showData.size() - 1 - 3;
                                            mRvRideStastics.scrollToPosition(middlePosition - 3);
                                            mMileageAdapter.highlightItem(middlePosition);
                                        } else {
                                            getMiddlePosition();
                                            mRvRideStastics.scrollToPosition(middlePosition - 3);
                                                mMileageAdapter.highlightItem(middlePosition);
                                        }
                                    } else {
                                        getMiddlePosition();
                                        mRvRideStastics.scrollToPosition(middlePosition - 3);
                                        mMileageAdapter.highlightItem(middlePosition);
                                    }
                                } else {
                                    getMiddlePosition();
                                    mRvRideStastics.scrollToPosition(middlePosition - 3);
                                    mMileageAdapter.highlightItem(middlePosition);
                                }
                            }

                            // After any snap, the lower texts follow the new middlePosition.
                            reFreshBottomDatas();
                        }
                }
            }


            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollspeed = dx;
                scrolldirection = dx > 0 ? true : false;
            }
        });

        mMileageAdapter.setOnItemClickListener(new MileageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(MeleageModel meleageModel) {
                // Ignores clicks within 400 ms of the last accepted one.
                if (System.currentTimeMillis() - preClickTime > 400) {
                    preClickTime = System.currentTimeMillis();
                    isItemClicked = true;
                    // indexOf gives -1 if the model is not in showData; moveToPosition then does
                    // nothing because n < 3.
                    int i = mMileageAdapter.showData.indexOf(meleageModel);
                    moveToPosition(i);
                    setArrowBelowDate(meleageModel);
                    setTimeLongAndOther(meleageModel);
                }
            }
        });
    }

    public void reFreshBottomDatas() {
        // Bounds check, so an empty list or an out-of-range middle leaves the texts unchanged.
        if (mMileageAdapter.showData.size() > 0 && middlePosition >= 0 && middlePosition < mMileageAdapter.showData.size()) {
            MeleageModel entity = mMileageAdapter.showData.get(middlePosition);
            setArrowBelowDate(entity);
            setTimeLongAndOther(entity);
        }
    }

    /**
     * Updates the field as well as returning it; callers rely on the side effect.
     */
    private int getMiddlePosition() {
        middlePosition = getScrollPosition() + 3;
        return middlePosition;
    }

    private int getScrollPosition() {
        // The cast truncates toward zero, so a partly scrolled column counts as the one at its
        // left edge.
        return (int) (((double) mRvRideStastics.computeHorizontalScrollOffset()) / (double) width);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_return) {
            finish();
        } else if (id == R.id.ll_ride_stastics_day) {
            // Switches tab data, then jumps to the newest entry.
            changeDataAndRefreshUI(true, false, false);
            showLastDateItem();
        } else if (id == R.id.ll_ride_stastics_week) {
            changeDataAndRefreshUI(false, true, false);
            showLastDateItem();
        } else if (id == R.id.ll_ride_stastics_month) {
            changeDataAndRefreshUI(false, false, true);
            showLastDateItem();
        } else if (id == R.id.iv_head_right) {
            // Calls action "map_open_route" on "component_map" with the selected device under the
            // same key the intent used.
            CC.obtainBuilder("component_map")
                    .setActionName("map_open_route")
                    .addParam("map_key_selected_device", mDevice)
                    .build()
                    .call();
        }
    }

    /**
     * Scrolls the last item into view at the right edge, so the middle is three before it: with 20
     * items, middle is 16.
     */
    public void showLastDateItem() {
        mRvRideStastics.scrollToPosition(mMileageAdapter.getItemCount() - 1);
        middlePosition = mMileageAdapter.getItemCount() - 4;
        mMileageAdapter.highlightItem(middlePosition);
        reFreshBottomDatas();
    }

    /**
     * Centers item n. If n < 3 it cannot be centered. Items before the middle are jumped to; items
     * after it, up to size - 4, are scrolled by whole columns. n equal to the middle or nearer the
     * end leaves the strip as it is. isItemClicked is cleared in every case.
     */
    private void moveToPosition(int n) {
        // 根据目标位置与当前中间位置的关系决定移动方法(跳跃 或 滚动)
        if (n < 3) {
        } else if (n < middlePosition) {
            //第一种可能:跳转位置在中间位置之前，使用scrollToPosition
            int v = n - 3;
            // When scrolling backwards, scrollToPosition brings item n - 3 to the left edge, which
            // leaves n in the fourth, middle column.
            mRvRideStastics.scrollToPosition(v);
            middlePosition = n;
            //非持续点击时高亮效果
            mMileageAdapter.highlightItem(middlePosition);
        } else if (n > middlePosition && n < mMileageAdapter.showData.size() - 3) {
            //第二种可能:跳转位置在中间位置之后，则调用scrollBy移动到指定位置
            int i = n - middlePosition;
            // Distance in pixels, e.g. middle 6 and n 9 with width 154 gives 462.
            int topP = width * i;
            middlePosition = n;
            if (mRunnable == null)
                mRunnable = new Runnable() {
                    @Override
                    public void run() {
                        mMileageAdapter.highlightItem(middlePosition);
                    }
                };

            // The highlight is posted 1 ms later through the shared runnable, and the scroll
            // starts right after.
            mHandler.postDelayed(mRunnable, 1);
            mRvRideStastics.scrollBy(topP, 0);
        }
        isItemClicked = false;
    }

    public void setArrowBelowDate(MeleageModel entity) {
        // TYPE 0 is the week view, 1 the day view and 2 the month view, as set in
        // changeDataAndRefreshUI.
        switch (mMileageAdapter.TYPE) {
            case 0:
                // Week range: year and month come from StartDate and EndDate, and the start and
                // end days come from the two dash-separated parts of StrngDate. Integer.parseInt
                // drops leading zeros, e.g. "03" becomes 3, and throws on text that is not a
                // number.
                mTvRideStasticsDateNow.setText(
                        entity.StartDate.split("-")[0] + getS(R.string.ride_stastics_year) + Integer.parseInt(entity.StartDate.split("-")[1]) + getS(R.string.ride_stastics_month) +
                                Integer.parseInt(entity.StrngDate.split("-")[0]) + getS(R.string.playback_route_calendar_sunday) +
                                "-" +
                                Integer.parseInt(entity.EndDate.split("-")[0]) + getS(R.string.ride_stastics_year) + Integer.parseInt(entity.EndDate.split("-")[1]) + getS(R.string.ride_stastics_month) +
                                Integer.parseInt(entity.StrngDate.split("-")[1]) + getS(R.string.playback_route_calendar_sunday));
                break;
            case 1:
                // A single day built from the three dash-separated parts of StartDate.
                mTvRideStasticsDateNow.setText(
                        entity.StartDate.split("-")[0] + getS(R.string.ride_stastics_year) + Integer.parseInt(entity.StartDate.split("-")[1]) + getS(R.string.ride_stastics_month) +
                                Integer.parseInt(entity.StartDate.split("-")[2]) + getS(R.string.playback_route_calendar_sunday)
                );
                break;
            case 2:
                // TimeYear and StrngDate are concatenated as they are, without parsing.
                mTvRideStasticsDateNow.setText(entity.TimeYear + getS(R.string.ride_stastics_year) + entity.StrngDate + getS(R.string.ride_stastics_month));
                break;
        }
    }

    public void setTimeLongAndOther(MeleageModel entity) {
        // SumInterval is split into seconds, minutes, hours and days by the helpers below.
        int timeLong = entity.SumInterval;
        switch (mMileageAdapter.TYPE) {
            case 0:
                // Week and month durations show days, hours and minutes; the day view uses hours,
                // minutes and seconds.
                getWeekAndMonthLong(timeLong);
                break;
            case 1:
                getDayLong(timeLong);
                break;
            case 2:
                getWeekAndMonthLong(timeLong);
                break;
        }
        // Rounded half up to two places, but the double-to-String conversion can show fewer, e.g.
        // 12.50 prints as "12.5"; only zero is forced to "0.00".
        double doubleMiles = new BigDecimal(entity.SumTotalMileage).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        mTvThisWeekRideMileages.setText(doubleMiles == 0 ? "0.00" : doubleMiles + "");
        mTvThisWeekRideTimes.setText(entity.SumCount + "");
        if (mMileageAdapter.TYPE == 0) {
            double averageSpeed;
            // The week average is computed locally: mileage divided by hours, e.g. 30 over 5400 s
            // (1.5 h) gives 20.0. A zero interval yields 0 to avoid dividing by zero.
            double timelong = entity.SumInterval / 60.0 / 60.0;
            if (timelong > 0) {
                averageSpeed = new BigDecimal(entity.SumTotalMileage / timelong).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            } else {
                averageSpeed = 0;
            }
            mTvThisWeekAverage.setText(averageSpeed == 0 ? "0.00" : averageSpeed + "");
        } else {
            // Day and month views use the average speed supplied with the entry.
            double averageSpeed = new BigDecimal(entity.SumAvgSpeed).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            if (averageSpeed == 0) {
                mTvThisWeekAverage.setText("0.00");
            } else {
                mTvThisWeekAverage.setText(averageSpeed + "");
            }

        }
    }

    /**
     * The day, minute and second fields are reused for hours, minutes and seconds, e.g. 3725 s
     * gives "01", "02", "05"; hours of 100 or more print all their digits.
     */
    public void getDayLong(int timeLong) {
        mTvThisWeekTotalTimeDaysUnit.setText(getS(R.string.user_main_ride_hours_of_today_unit));
        mTvThisWeekTotalTimeMinutesUnit.setText(getS(R.string.ride_stastics_minute_unit));
        mTvThisWeekTotalTimeSecondsUnit.setText(getS(R.string.ride_stastics_second_unit));
        int s = timeLong % 60;
        int m = (timeLong / 60) % 60;
        int h = (timeLong / 60) / 60;
        // 大于 1 小时
        if (h > 0) {
            if (h >= 10) {
                mTvThisWeekTotalTimeDays.setText(h + "");
            } else if (h == 0) {
                mTvThisWeekTotalTimeDays.setText("00");
            } else {
                mTvThisWeekTotalTimeDays.setText("0" + h);
            }
            if (m >= 10) {
                mTvThisWeekTotalTimeMinutes.setText(m + "");
            } else if (m == 0) {
                mTvThisWeekTotalTimeMinutes.setText("00");
            } else {
                mTvThisWeekTotalTimeMinutes.setText("0" + m);
            }
        } else {
            mTvThisWeekTotalTimeDays.setText("00");
            if (m >= 10) {
                mTvThisWeekTotalTimeMinutes.setText(m + "");
            } else if (m == 0) {
                mTvThisWeekTotalTimeMinutes.setText("00");
            } else {
                mTvThisWeekTotalTimeMinutes.setText("0" + m);
            }
        }

        if (s >= 10) {
            mTvThisWeekTotalTimeSeconds.setText(s + "");
        } else if (s == 0) {
            mTvThisWeekTotalTimeSeconds.setText("00");
        } else {
            mTvThisWeekTotalTimeSeconds.setText("0" + s);
        }
    }

    /**
     * The three fields show days, hours and minutes, and seconds are dropped, e.g. 90061 s gives d
     * 1, h 1, m 1, shown as "01", "01", "01".
     */
    public void getWeekAndMonthLong(int timeLong) {
        mTvThisWeekTotalTimeDaysUnit.setText(getS(R.string.ride_stastics_day));
        mTvThisWeekTotalTimeMinutesUnit.setText(getS(R.string.user_main_ride_hours_of_today_unit));
        mTvThisWeekTotalTimeSecondsUnit.setText(getS(R.string.ride_stastics_minute_unit));
        int m = (timeLong / 60) % 60;
        // The % 24 keeps only hours beyond whole days, which d holds.
        int h = (timeLong / 60) / 60 % 24;
        int d = (timeLong / 60) / 60 / 24;
        // 大于 1 天
        if (d > 0) {
            if (d >= 10) {
                mTvThisWeekTotalTimeDays.setText(d + "");
            } else if (d == 0) {
                mTvThisWeekTotalTimeDays.setText("00");
            } else {
                mTvThisWeekTotalTimeDays.setText("0" + d);
            }
            if (h >= 10) {
                mTvThisWeekTotalTimeMinutes.setText(h + "");
            } else if (h == 0) {
                mTvThisWeekTotalTimeMinutes.setText("00");
            } else {
                mTvThisWeekTotalTimeMinutes.setText("0" + h);
            }
        } else {
            mTvThisWeekTotalTimeDays.setText("00");
            if (h >= 10) {
                mTvThisWeekTotalTimeMinutes.setText(h + "");
            } else if (h == 0) {
                mTvThisWeekTotalTimeMinutes.setText("00");
            } else {
                mTvThisWeekTotalTimeMinutes.setText("0" + h);
            }
        }

        if (m >= 10) {
            mTvThisWeekTotalTimeSeconds.setText(m + "");
        } else if (m == 0) {
            mTvThisWeekTotalTimeSeconds.setText("00");
        } else {
            mTvThisWeekTotalTimeSeconds.setText("0" + m);
        }
    }

    /**
     * The arguments are expected to have exactly one true flag. The tab's title enabled state
     * marks the selection, so clicking the selected tab again returns early.
     */
    public void changeDataAndRefreshUI(boolean day, boolean week, boolean month) {
        // 已选中的标签再次点击时不刷新
        if (mTvRideStasticsDayTitle.isEnabled() && day || mTvRideStasticsWeekTitle.isEnabled() && week || mTvRideStasticsMonthTitle.isEnabled() && month) {
            return;
        }
        mTvRideStasticsDayTitle.setEnabled(day);
        mVRideStasticsDayTitleLine.setEnabled(day);
        mTvRideStasticsWeekTitle.setEnabled(week);
        mTvRideStasticsWeekTitleLine.setEnabled(week);
        mTvRideStasticsMonthTitle.setEnabled(month);
        mTvRideStasticsMonthTitleLine.setEnabled(month);

        // Day maps to 1, week to 0 and month to 2; the day and week tabs share dayList and differ
        // only in formatting.
        mMileageAdapter.TYPE = day ? 1 : week ? 0 : 2;
        mMileageAdapter.setDataSource(month ? monthList : dayList);
        if (mMileageAdapter.showData.size() > 0) {
            // Starts on the entry that sits in the middle when the strip shows its last seven
            // items, e.g. index 16 of 20.
            int i = mMileageAdapter.showData.size() - 4;
            moveToPosition(i);
            setArrowBelowDate(mMileageAdapter.showData.get(i));
            setTimeLongAndOther(mMileageAdapter.showData.get(i));
        }
    }

    private void subscribeUI() {
        // Builds the view model with a new repository through its factory, so the activity keeps
        // one instance across configuration changes.
        StatisticsViewModel.Factory factory = new StatisticsViewModel.Factory(new StatisticsRepository());
        mStatisticsViewModel = ViewModelProviders.of(this, factory).get(StatisticsViewModel.class);
        // Shows or hides the BaseActivity loading dialog as the view model's loading flag changes.
        mStatisticsViewModel.isLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                if (aBoolean)
                    mLoadingDialog.show();
                else
                    mLoadingDialog.dismiss();
            }
        });
        // First request, with type "3", covers midnight 90 days ago up to the current minute.
        mStatisticsViewModel.getStatistics(type, mDevice.TerId + "", get90DaysAgoTime(), getNowTime()).observe(this,
                new Observer<StatisticsModel>() {
                    @Override
                    public void onChanged(@Nullable StatisticsModel statisticsModel) {
                        // Responses are told apart by the type field at arrival time: "2" fills
                        // monthList and opens the week tab.
                        if (type.equals("2")) {
                            if (statisticsModel.ExtraData.size() == 0) {
                            }
                            monthList.addAll(statisticsModel.ExtraData);
                            changeDataAndRefreshUI(false, true, false);
                        } else {
                            if (statisticsModel.ExtraData.size() == 0) {
                            }
                            // First response: the data is stored and type is switched to "2"
                            // before the second request. The next delivery to this observer is
                            // therefore treated as month data.
                            dayList.addAll(statisticsModel.ExtraData);
                            type = "2";
                            mStatisticsViewModel.getStatistics(type, mDevice.TerId + "", get90DaysAgoTime(), getNowTime());
                        }
                    }
                });
    }


    public String getNowTime() {
        // Current local time to the minute, matching the " 00:00" suffix format of
        // get90DaysAgoTime.
        SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return simple.format(new Date());
    }

    /**
     * 获取90天前当天零点的时间
     */
    public static String get90DaysAgoTime() {
        SimpleDateFormat sdFormatter_now = new SimpleDateFormat("yyyy-MM-dd");
        Date startDate = new Date(System.currentTimeMillis());
        Calendar cal = Calendar.getInstance();
        cal.setTime(startDate);
        // Calendar is lenient by default, so a day-of-month at zero or below rolls back into
        // earlier months or years, e.g. day 5 becomes -85 and normalizes to a date 90 days
        // earlier.
        cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) - 90);
        // Only the date is formatted; " 00:00" pins the start to local midnight.
        return sdFormatter_now.format(cal.getTime()) + " 00:00";
    }

}
