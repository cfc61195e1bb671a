/*
 * Shows a vertical list of months, each row titled with its year and month and holding a nested
 * seven-column grid of day cells. GridViewHolder.refreshData keeps one month's DateModel list in
 * its data field and builds a fresh GridAdapter that reads that list. The adapter hands each day
 * to ItemViewHolder.refreshData. Tapping a selectable day returns that day's full time range to
 * CalendarActivity as its result and closes it, so mContext must be that activity.
 */
package cn.zalvotec.map.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalvotec.map.R;
import cn.zalvotec.map.data.remote.model.DateModel;
import cn.zalvotec.map.ui.CalendarActivity;

import java.util.List;

public class CalendarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * One inner list per displayed month, holding that month's day cells in the order the grid
     * lays them out.
     */
    private List<List<DateModel>> mMonthList;
    /**
     * Used only to size day cells to one seventh of this width.
     */
    private int mScreenWidth;


    public CalendarAdapter(Context context, List<List<DateModel>> monthList, int screenWidth) {
        mContext = context;
        mMonthList = monthList;
        mScreenWidth = screenWidth;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.item_route_calendar, parent, false);
        return new GridViewHolder(inflate);
    }
    private class GridViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView item_recyclerview;
        private final int ONE_LINE_SHOW_NUMBER = 7;
        private List<DateModel> data;
        private TextView tv_calendar_title;

        public GridViewHolder(View itemView) {
            super(itemView);
            item_recyclerview = (RecyclerView) itemView.findViewById(R.id.rv_item_calendar);
            tv_calendar_title = (TextView) itemView.findViewById(R.id.tv_calendar_title);
        }

        public void refreshData(List<DateModel> data, int index) {
            this.data = data;
            // Dates are read as a space-separated string whose first part is a dash-separated
            // year, month and day. The title takes the year and month of the last entry, and an
            // empty list fails here at index -1.
            String year = data.get(data.size() - 1).date.split(" ")[0].split("-")[0];
            String month = data.get(data.size() - 1).date.split(" ")[0].split("-")[1];
            tv_calendar_title.setText(year + mContext.getString(R.string.playback_route_calendar_year) + month + mContext.getString(R.string.playback_route_calendar_month));
            // With seven columns, the day at index i lands in row i / 7 and column i % 7; for
            // example, index 9 sits in row 1, column 2.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, ONE_LINE_SHOW_NUMBER, OrientationHelper.VERTICAL, false);
            item_recyclerview.setLayoutManager(gridLayoutManager);
            item_recyclerview.setBackgroundResource(R.color.colorPrimary);
            // A new adapter is built on every bind. It reads this holder's data field, which is
            // assigned first above.
            GridAdapter gridAdapter = new GridAdapter();
            item_recyclerview.setAdapter(gridAdapter);
        }

        private class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View inflate = LayoutInflater.from(mContext).inflate(R.layout.item_route_calendar_item, parent, false);
                return new ItemViewHolder(inflate);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((ItemViewHolder)holder).refreshData(data.get(position), position);
            }

            @Override
            public int getItemCount() {
                return data.size();
            }
        }

    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {


        private TextView tv_date;
        private TextView tv_dot;
        private RelativeLayout rl_item_route_calenadar;

        public ItemViewHolder(View itemView) {
            super(itemView);
            tv_date = (TextView) itemView.findViewById(R.id.tv_date);
            tv_dot = (TextView) itemView.findViewById(R.id.tv_dot);
            rl_item_route_calenadar = (RelativeLayout) itemView.findViewById(R.id.rl_item_route_calenadar);
            ViewGroup.LayoutParams layoutParams = rl_item_route_calenadar.getLayoutParams();
            // Cells are square, one seventh of the width with integer division: a width of 1080
            // gives 154-pixel cells and leaves 2 pixels unused.
            layoutParams.width = mScreenWidth / 7;
            layoutParams.height = mScreenWidth / 7;
            rl_item_route_calenadar.setLayoutParams(layoutParams);
        }

        public void refreshData(final DateModel data,int index) {
            // dateType 1 draws only a grey day number with no click handling, and 2 is a
            // selectable day. Any other value binds nothing.
            switch (data.dateType) {
                case 1:
                    tv_date.setTextColor(ContextCompat.getColor(mContext, R.color.device_info_line_graw));
                    // parseInt drops a leading zero, so a day part of 05 shows as 5.
                    tv_date.setText(Integer.parseInt(data.date.split(" ")[0].split("-")[2]) + "");
                    break;
                case 2:
                    tv_date.setText(Integer.parseInt(data.date.split(" ")[0].split("-")[2]) + "");
                    if (data.hasRoute) {
                        tv_dot.setVisibility(View.VISIBLE);
                    }else {
                        tv_dot.setVisibility(View.INVISIBLE);
                    }
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent();
                            // The chosen day's date part, joined with a midnight time and a
                            // last-second time, gives a range that covers the whole day.
                            intent.putExtra("startTime", data.date.split(" ")[0] + " 00:00:00");
                            intent.putExtra("endTime", data.date.split(" ")[0] + " 23:59:59");
                            ((CalendarActivity) mContext).setResult(Activity.RESULT_OK, intent);
                            ((CalendarActivity) mContext).finish();
                        }
                    });
                    // Today gets a circle background and its own text colour on top of the values
                    // set above.
                    if (data.isToday) {
                        tv_date.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_circle_calendar_dot));
                        tv_date.setTextColor(ContextCompat.getColor(mContext, R.color.playback_title_backgroud_color));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each position hands its month list to the grid holder.
        if (holder instanceof GridViewHolder) {
            ((GridViewHolder)holder).refreshData(mMonthList.get(position), position);
        }else if (holder instanceof ItemViewHolder){
            ((ItemViewHolder)holder).refreshData(mMonthList.get(position).get(position-2), position);
        }
    }

    @Override
    public int getItemCount() {
        // One row per month.
        return mMonthList.size();
    }
}
