/*
 * Shows a chain of parent agents as grid cells, each with the agent's name and an arrow. The last
 * cell is drawn in playback_title_color with its arrow removed, marking the current agent. Item
 * ids are simply positions.
 */
package cn.zalvotec.device.adapter;

import android.content.Context;
import androidx.core.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalvotec.device.R;
import cn.zalvotec.device.data.romote.model.AgentModel;

import java.util.List;

public class ParentAgentAdapter extends BaseAdapter {
    private List<AgentModel> mParentAgentList;
    private Context mContext;

    public ParentAgentAdapter(List<AgentModel> parentAgentList, Context context){
        this.mParentAgentList = parentAgentList;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mParentAgentList.size();
    }

    @Override
    public AgentModel getItem(int position) {
        return mParentAgentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a fresh view on every call and never reuses convertView. The last-item colour
        // and hidden arrow therefore cannot carry over to another position.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_agent_list_gridview,parent,false);
        TextView tv_gv_item_agentName = (TextView) view.findViewById(R.id.tv_gv_item_agentName);
        ImageView iv_gv_item_arrow = (ImageView) view.findViewById(R.id.iv_gv_item_arrow);

        tv_gv_item_agentName.setText(mParentAgentList.get(position).AgentName);
        // Only the final entry gets the highlight colour and loses its arrow.
        if(mParentAgentList.size()-1 == position){
            tv_gv_item_agentName.setTextColor(ContextCompat.getColor(mContext,R.color.playback_title_color));
            iv_gv_item_arrow.setVisibility(View.GONE);
        }

        return view;
    }
}
