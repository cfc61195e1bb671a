/*
 * RecyclerView adapter for message settings: one row per MsgSetModel, holding a text and a
 * checkbox bound to IsOpen. It edits the caller's list in place and keeps at least one option
 * switched on.
 */
package cn.zalvotec.msg.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.msg.R;
import cn.zalvotec.msg.data.remote.model.MsgSetModel;

import java.util.List;

public class MsgSetAdapter extends RecyclerView.Adapter<MsgSetAdapter.ViewHolder> {

    /**
     * Shared with the caller, not copied, so toggles become visible in the caller's list.
     */
    List<MsgSetModel> listShow;
    Context mContext;
    public MsgSetAdapter(Context context, List<MsgSetModel> listShow) {
        super();
        this.mContext = context;
        this.listShow = listShow;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the layout's root layout params are not applied.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_msg_set_list, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final MsgSetModel msgWarn = listShow.get(position);
        holder.tv_msg.setText(msgWarn.Text);
        // 先解除复用 holder 上旧的监听，避免 setChecked 改写其他位置的数据
        holder.cb_onoff.setOnCheckedChangeListener(null);
        holder.cb_onoff.setChecked(msgWarn.IsOpen == 1);
        holder.cb_onoff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Uses the position captured at bind time to choose which model to update.
                listShow.get(position).IsOpen = isChecked ? 1 : 0;
                boolean hasOne = false;
                // Stops at the first open item; all it needs to know is whether any item is still
                // on.
                for (MsgSetModel model : listShow) {
                    if (model.IsOpen == 1) {
                        hasOne = true;
                        break;
                    }
                }
                // Example: with only A on, unchecking A leaves no item on, so a toast is shown and
                // A is checked again. That setChecked(true) calls this listener again with true,
                // which finds an open item and ends quietly.
                if (!hasOne) {
                    ToastHelper.showToast(mContext.getString(R.string.close_error));
                    buttonView.setChecked(true);
                    listShow.get(position).IsOpen = 1;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return listShow.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_msg;
        CheckBox cb_onoff;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_msg = (TextView) itemView.findViewById(R.id.tv_msg);
            cb_onoff = (CheckBox) itemView.findViewById(R.id.cb_onoff);
        }
    }
}
