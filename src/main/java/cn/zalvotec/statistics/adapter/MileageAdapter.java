/*
 * Turns per-day or per-month ride totals into fixed-width bar columns for a horizontal
 * RecyclerView. setDataSource rebuilds showData for the TYPE set beforehand, merging days of one
 * Monday-based week into a single bar for TYPE 0, and keeps the largest mileage to scale bar
 * heights. onBindViewHolder sizes each bar against that maximum and colours the position chosen by
 * highlightItem.
 */
package cn.zalvotec.statistics.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.zalvotec.base.utils.ScreenUtil;
import cn.zalvotec.statistics.R;
import cn.zalvotec.statistics.remote.StatisticsModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Mileage bars, one seventh of the screen wide each, so seven show at once. TYPE 1 shows one bar
 * per day, 0 one per week (Monday to Sunday, summed from the days) and 2 one per month. Three
 * blank columns pad each end so the first and last bars can reach the centre column.
 */
public class MileageAdapter extends RecyclerView.Adapter<MileageAdapter.ViewHolder> {

    /**
     * Blank models at each end of showData, so position 3 holds the first real bar.
     */
    private static final int PADDING = 3;
    /**
     * Height in dp of a bar whose mileage equals mMaxMileage; shorter bars scale linearly.
     */
    private static final int BAR_AREA_DP = 120;

    public List<MeleageModel> showData = new ArrayList<>();
    /**
     * Must be set before setDataSource; changing it afterwards does not rebuild the bars.
     */
    public int TYPE;
    private Context mContext;
    /**
     * Taken from the whole screen, not the RecyclerView, so seven columns fill the list only when
     * it spans the screen width.
     */
    private int mItemWidth = Resources.getSystem().getDisplayMetrics().widthPixels / 7;
    /**
     * Adapter position of the highlighted bar, padding included; -1 highlights none.
     */
    private int mHighlight = -1;
    private double mMaxMileage;
    private OnItemClickListener mOnItemClickListener;

    public MileageAdapter(Context context) {
        mContext = context;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Rebuilds the bars for the current TYPE from days (TYPE 0 and 1) or months (TYPE 2).
     */
    public void setDataSource(List<StatisticsModel.ExtraDataBean> list) {
        showData.clear();
        mMaxMileage = 0;
        String week = null;
        for (StatisticsModel.ExtraDataBean bean : list) {
            // Month entries carry TimeDay 0, so the day is raised to 1: year Y, month 5, day 0
            // formats as "Y-05-01".
            String date = String.format(Locale.US, "%d-%02d-%02d", bean.TimeYear, bean.TimeMonth, Math.max(bean.TimeDay, 1));
            MeleageModel last = showData.isEmpty() ? null : showData.get(showData.size() - 1);
            // A day joins the previous bar only when it falls in the same Monday-based week; days
            // need not be adjacent, and a gap into a new week starts a new bar.
            if (TYPE == 0 && last != null && mondayOf(bean).equals(week)) {
                last.EndDate = date;
                // Keeps the start day and replaces the end: label "3-3" plus day 5 becomes "3-5".
                last.StrngDate = last.StrngDate.split("-")[0] + "-" + bean.TimeDay;
            } else {
                MeleageModel model = new MeleageModel();
                model.StartDate = date;
                model.EndDate = date;
                model.TimeYear = bean.TimeYear;
                // TYPE 0 starts with "d-d", a one-day week, so the merge step above can split it;
                // TYPE 2 shows the month and TYPE 1 the day.
                model.StrngDate = TYPE == 2 ? String.valueOf(bean.TimeMonth)
                        : TYPE == 0 ? bean.TimeDay + "-" + bean.TimeDay : String.valueOf(bean.TimeDay);
                model.SumAvgSpeed = TYPE == 0 ? 0 : bean.SumAvgSpeed;
                showData.add(model);
                week = TYPE == 0 ? mondayOf(bean) : null;
                last = model;
            }
            // Adds onto the bar just created or extended, so a week sums its days and a new bar
            // starts from zero.
            last.SumInterval += bean.SumInterval;
            last.SumTotalMileage += bean.SumTotalMileage;
            last.SumCount += bean.SumCount;
            mMaxMileage = Math.max(mMaxMileage, last.SumTotalMileage);
        }
        // An empty list gets no padding, so getItemCount is 0 and nothing is drawn.
        if (!showData.isEmpty()) {
            for (int i = 0; i < PADDING; i++) {
                showData.add(0, new MeleageModel());
                showData.add(new MeleageModel());
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Names the Monday on or before the bean's date by year and day-of-year, so a week crossing a
     * month or year end still compares equal.
     */
    private static String mondayOf(StatisticsModel.ExtraDataBean bean) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(bean.TimeYear, bean.TimeMonth - 1, bean.TimeDay);
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7, and (d + 5) % 7 is the days since Monday:
        // Monday 2 gives 0, Sunday 1 gives 6.
        calendar.add(Calendar.DAY_OF_MONTH, -((calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        return calendar.get(Calendar.YEAR) + "-" + calendar.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Draws the bar at this position in the highlight colour, the others in the plain one.
     */
    public void highlightItem(int position) {
        // Counts padding positions; rebinding every item also clears the old highlight.
        mHighlight = position;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(mContext, R.layout.item_mileage, null);
        view.setLayoutParams(new RecyclerView.LayoutParams(mItemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final MeleageModel model = showData.get(position);
        boolean blank = model.StrngDate == null;
        ViewGroup.LayoutParams params = holder.mBar.getLayoutParams();
        // Example: maximum 40 km and this bar 10 km gives a quarter of 120 dp; a blank column or a
        // zero maximum gets height 0, which also avoids dividing by zero.
        params.height = blank || mMaxMileage <= 0 ? 0
                : (int) (ScreenUtil.dip2px(mContext, BAR_AREA_DP) * model.SumTotalMileage / mMaxMileage);
        holder.mBar.setLayoutParams(params);
        int color = ContextCompat.getColor(mContext, position == mHighlight ? R.color.statistics_bar_highlight : R.color.statistics_bar);
        holder.mBar.setBackgroundColor(color);
        holder.mDate.setTextColor(color);
        holder.mDate.setText(blank ? "" : model.StrngDate);
        // A null listener on blanks stops a recycled view from still reporting its earlier model.
        holder.itemView.setOnClickListener(blank ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(model);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return showData.size();
    }

    public interface OnItemClickListener {
        void onItemClick(MeleageModel meleageModel);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        View mBar;
        TextView mDate;

        ViewHolder(View itemView) {
            super(itemView);
            mBar = itemView.findViewById(R.id.v_bar);
            mDate = itemView.findViewById(R.id.tv_date);
        }
    }
}
