/*
 * ListView adapter that shows alarms from an internal list, which setData replaces. Each row shows
 * read state, terminal name, a time, the text, and an arrow only when the alarm carries
 * coordinates.
 */
package cn.zalvotec.msg.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalvotec.msg.R;
import cn.zalvotec.msg.data.local.entity.Alarm;

import java.util.ArrayList;
import java.util.List;

public class AlarmListAdapter extends BaseAdapter {
    /**
     * Owned copy; setData refills it rather than keeping the caller's list.
     */
    private List<Alarm> mDatas = new ArrayList<>();
    private Context mContext;

    public AlarmListAdapter(Context context) {

        mContext = context;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable across setData calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Rows are inflated once and then reused; the holder is kept in the view's tag to skip
        // repeated findViewById calls.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_alarm_list, null);
            viewHolder.mVItemPushUnread = convertView.findViewById(R.id.v_item_push_unread);
            viewHolder.mTvPushdesc = (TextView) convertView.findViewById(R.id.tv_pushdesc);
            viewHolder.mTvItemPushTerName = (TextView) convertView.findViewById(R.id.tv_item_push_terName);
            viewHolder.mTvItemPushTime = (TextView) convertView.findViewById(R.id.tv_item_push_time);
            viewHolder.mIvRightArrow = (ImageView) convertView.findViewById(R.id.iv_right_arrow);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //赋值
        Alarm alarm = mDatas.get(position);

        //根据阅读状态选择显示是背景
        viewHolder.mVItemPushUnread.setVisibility(alarm.IsRead == true ? View.GONE : View.VISIBLE);
        // Every field is set on each bind, because a reused row still shows the previous alarm's
        // values.
        viewHolder.mTvItemPushTerName.setText(alarm.TerName);

        // An empty or null StartTime falls back to AlarmTime, shown as stored.
        if (alarm.StartTime == null||alarm.StartTime.isEmpty()) {
            viewHolder.mTvItemPushTime.setText(alarm.AlarmTime);
        } else {
            // Requires at least 19 characters: "yyyy-MM-ddTHH:mm:ss.fff" becomes "yyyy-MM-dd
            // HH:mm:ss", with the fraction dropped.
            viewHolder.mTvItemPushTime.setText(alarm.StartTime.replace("T", " ").substring(0,19 ));
        }

        // An empty PushContent is still shown; only null falls back to AlarmContent.
        if (alarm.PushContent==null) {
            viewHolder.mTvPushdesc.setText(alarm.AlarmContent);
        } else {
            viewHolder.mTvPushdesc.setText(alarm.PushContent);
        }

        // A zero in either coordinate counts as having no location, so the arrow is hidden.
        if (alarm.Latitude!=0&&alarm.Longitude!=0) {
            viewHolder.mIvRightArrow.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mIvRightArrow.setVisibility(View.GONE);

        }


        return convertView;
    }

    public void setData(List<Alarm> alarmListData) {
        mDatas.clear();
        mDatas.addAll(alarmListData);
        // Redraws the list from the new contents.
        notifyDataSetChanged();
    }

    private class ViewHolder {
        View mVItemPushUnread;
        TextView mTvPushdesc;
        TextView mTvItemPushTerName;
        TextView mTvItemPushTime;
        ImageView mIvRightArrow;
    }
}
