/*
 * Builds the pop-up view for a stop point on a track. Each create call inflates a new
 * map_info_window layout and fills its name, time, stay and address texts from the arguments and
 * the TrackLogModel.
 */
package cn.zalvotec.map.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.zalvotec.map.R;
import cn.zalvotec.map.data.remote.model.TrackLogModel;

/**
 * 轨迹停留点的信息窗：设备名、定位时间、停留时长和地址
 */
public class InfoWindowCreater {

    private final Context mContext;

    public InfoWindowCreater(Context context) {
        mContext = context;
    }

    public View create(String name, TrackLogModel point, String address) {
        // A null root gives an unattached view, and every call returns a fresh one.
        View view = View.inflate(mContext, R.layout.map_info_window, null);
        ((TextView) view.findViewById(R.id.tv_info_name)).setText(name);
        ((TextView) view.findViewById(R.id.tv_info_time)).setText(point.LocateTime1);
        ((TextView) view.findViewById(R.id.tv_info_stay)).setText(point.StayTime1);
        ((TextView) view.findViewById(R.id.tv_info_address)).setText(address);
        return view;
    }
}
