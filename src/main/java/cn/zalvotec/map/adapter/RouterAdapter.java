/*
 * Binds a list of RouteModel trips into item_route rows and starts trail playback for the tapped
 * trip. The device, its id and its name are fixed per adapter and go with every row's intent,
 * while the start and end times come from the row. The list is held by reference, so callers
 * change it and notify the adapter themselves.
 */
package cn.zalvotec.map.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.map.R;
import cn.zalvotec.map.data.remote.model.RouteModel;
import cn.zalvotec.map.ui.RouteActivity;
import cn.zalvotec.map.ui.TrailReplayActivity;

import java.util.List;

/**
 * Trip rows: times, mileage and the two addresses. A tap replays the trip in TrailReplayActivity,
 * started for a result by the list screen (the adapter's context).
 */
public class RouterAdapter extends RecyclerView.Adapter<RouterAdapter.ViewHolder> {
    /**
     * Must be an Activity, because the click handler casts it to start the replay for a result.
     */
    private Context mContext;
    private List<RouteModel> mList;
    private String mTerId;
    private String mTerName;
    private Device mDevice;

    public RouterAdapter(Context context, List<RouteModel> list, String terId, String terName, Device device) {
        mContext = context;
        mList = list;
        mTerId = terId;
        mTerName = terName;
        mDevice = device;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_route, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so the click listener below reads this row's trip as it was at bind time.
        final RouteModel route = mList.get(position);
        holder.tv_start_time.setText(route.StartTime);
        holder.tv_end_time.setText(route.EndTime);
        // Mileage is shown as given with a km suffix; for example, 12.5 becomes "12.5km".
        holder.tv_mileage.setText(route.Mileage + "km");
        holder.tv_start_adr.setText(route.startAdr);
        holder.tv_end_adr.setText(route.endAdr);
        // A new listener is set on every bind, so a recycled row's tap refers to its current trip.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trip mode of the playback screen: these extra names are the ones it reads.
                Intent intent = new Intent(mContext, TrailReplayActivity.class);
                intent.putExtra("map_key_selected_device", mDevice);
                intent.putExtra("terName", mTerName);
                intent.putExtra("terId", mTerId);
                intent.putExtra("start_time", route.StartTime);
                // Start and end times are passed as the row's own strings, unformatted.
                intent.putExtra("end_time", route.EndTime);
                ((Activity) mContext).startActivityForResult(intent, RouteActivity.OPEN_TRAIL_REPLAY);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Looks up the five text views once per inflated row, so binding only sets text.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_start_time, tv_end_time, tv_mileage, tv_start_adr, tv_end_adr;

        ViewHolder(View view) {
            super(view);
            tv_start_time = (TextView) view.findViewById(R.id.tv_route_start_time);
            tv_end_time = (TextView) view.findViewById(R.id.tv_route_end_time);
            tv_mileage = (TextView) view.findViewById(R.id.tv_route_mileage);
            tv_start_adr = (TextView) view.findViewById(R.id.tv_route_start_adr);
            tv_end_adr = (TextView) view.findViewById(R.id.tv_route_end_adr);
        }
    }
}
