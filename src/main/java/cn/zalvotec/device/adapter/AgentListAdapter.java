/*
 * Shows a tree of agents as one flat RecyclerView list, where expanding a node inserts its
 * children right after it and collapsing removes them again, recursively. The list is the caller's
 * own list and is changed in place. `level` is the AgentLevel of the first row and is refreshed in
 * getItemCount. Each row's depth relative to it picks the arrow icon and the indent. It also
 * decides whether opening a deep node expands inline or replaces the whole list and reports the
 * node through parentShow. Row clicks call the listener directly, so setOnItemClickLitener must be
 * called before the user taps a row.
 */
package cn.zalvotec.device.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalvotec.base.utils.ScreenUtil;
import cn.zalvotec.device.R;
import cn.zalvotec.device.data.romote.model.AgentModel;

import java.util.List;

public class AgentListAdapter extends RecyclerView.Adapter<AgentListAdapter.ViewHolder> {

    /**
     * Same reference the caller passed in; clear, addAll and removeAll below change the caller's
     * list too.
     */
    List<AgentModel> mAgentModelList;
    Context mContext;
    /**
     * AgentLevel of the first row, recomputed on every getItemCount; all depth calculations
     * subtract it.
     */
    int level;


    public AgentListAdapter(Context context, List<AgentModel> agentModelList) {
        this.mAgentModelList = agentModelList;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(mContext, R.layout.item_agent_list_recyclerview, null);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        final AgentModel agentModel = mAgentModelList.get(position);

        // Depth relative to the top row. Depths 0 and 1 get their own down/right arrows; deeper
        // rows always show a right arrow because opening them drills down instead of expanding.
        int tempLevel = agentModel.AgentLevel - level;
        if (tempLevel == 0 || tempLevel == 1) {
            switch (agentModel.state) {
                case AgentModel.EXPANDED:
                    viewHolder.iv_item_arrow.setVisibility(View.VISIBLE);
                    viewHolder.iv_item_arrow.setImageResource(tempLevel == 0 ? R.mipmap.icon_one_down : R.mipmap.icon_two_down);
                    break;
                case AgentModel.COLLAPSED:
                    viewHolder.iv_item_arrow.setVisibility(View.VISIBLE);
                    viewHolder.iv_item_arrow.setImageResource(tempLevel == 0 ? R.mipmap.icon_one_right : R.mipmap.icon_two_right);
                    break;
                case AgentModel.HIDDEN:
                    viewHolder.iv_item_arrow.setVisibility(View.INVISIBLE);
                    break;
            }
        } else {
            switch (agentModel.state) {
                case AgentModel.EXPANDED:
                case AgentModel.COLLAPSED:
                    viewHolder.iv_item_arrow.setVisibility(View.VISIBLE);
                    viewHolder.iv_item_arrow.setImageResource(R.mipmap.icon_three_right);
                    break;
                case AgentModel.HIDDEN:
                    viewHolder.iv_item_arrow.setVisibility(View.INVISIBLE);
                    break;
            }
        }


        // Builds, for example, "North(3/10)" with the counts in grey; Html.fromHtml turns the font
        // tag into styled text.
        String text = agentModel.AgentName + "<font color='#999999'>(" + agentModel.TerOnlineCount + "/" + agentModel.TerAllCount + ")</font>";
        viewHolder.tv_item_agentName.setText(Html.fromHtml(text));

        viewHolder.rl_item_listview_agent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Agents with a null subAgentList ignore clicks entirely.
                if(agentModel.subAgentList!=null){
                    if (agentModel.state == AgentModel.EXPANDED) { //展开状态
                        //缩进
                        closeChild(agentModel);
                    } else if (agentModel.state == AgentModel.COLLAPSED) { //关闭状态
                        // Children go directly after their parent; position is the one captured
                        // when this row was bound.
                        final int index = position + 1;
                        // Drill-down case, e.g. level 1 and a level-3 agent: 3 - 1 = 2 > 1, so the
                        // list is replaced by the children and the host is told through
                        // parentShow. The next getItemCount then moves level to the children's
                        // level. The agent's state is left unchanged here.
                        if(agentModel.AgentLevel - level>1){
                            mAgentModelList.clear();
                            mAgentModelList.addAll(agentModel.subAgentList);
                            mOnItemClickLitener.parentShow(agentModel);
                        }else {
                            mAgentModelList.addAll(index,agentModel.subAgentList);
                            agentModel.state = AgentModel.EXPANDED;
                        }
                    }
                    // Refreshes everything after any branch, including a HIDDEN state where
                    // nothing changed.
                    notifyDataSetChanged();
                }

            }
        });

        viewHolder.rl_item_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickLitener.onItemSearchClick(agentModel);
            }
        });

        if(agentModel != null && agentModel.AgentLevel >= level){
            // Indents 21dp per depth step, e.g. depth 2 gives 42dp converted to pixels.
            viewHolder.rl_item_listview_agent.setPadding(ScreenUtil.dip2px(mContext, (agentModel.AgentLevel - level) * 21), 3, 3, 3);
        }
    }

    //缩进子级
    public void closeChild(AgentModel agentModel) {
        // Removes only the direct children, matched by equals, and marks this node collapsed. It
        // then recurses into children that were expanded, so grandchildren inserted under them are
        // removed as well.
        if (agentModel.subAgentList != null) {
            mAgentModelList.removeAll(agentModel.subAgentList);
            agentModel.state = AgentModel.COLLAPSED;
            for (AgentModel subBean : agentModel.subAgentList) {
                if (subBean.state == AgentModel.EXPANDED) {
                    closeChild(subBean);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // If the list is empty or its first item is null, the previous level is kept.
        if (mAgentModelList.size() > 0 && mAgentModelList.get(0) != null) {
            level = mAgentModelList.get(0).AgentLevel;
        }
        return mAgentModelList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_item_arrow;
        TextView tv_item_agentName;
        RelativeLayout rl_item_search;
        RelativeLayout rl_item_listview_agent;
        RelativeLayout rl_item_rootview;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_item_arrow = (ImageView) itemView.findViewById(R.id.iv_item_arrow);
            tv_item_agentName = (TextView) itemView.findViewById(R.id.tv_item_agentName);
            rl_item_search = (RelativeLayout) itemView.findViewById(R.id.rl_item_search);
            rl_item_listview_agent = (RelativeLayout) itemView.findViewById(R.id.rl_item_listview_agent);
            rl_item_rootview = (RelativeLayout) itemView.findViewById(R.id.rl_item_rootview);
        }
    }


    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    /**
     * parentShow receives the agent whose children replaced the list; onItemSearchClick receives
     * the agent whose search area was tapped.
     */
    public interface OnItemClickLitener {
        void parentShow(AgentModel parentAgentModel);
        void onItemSearchClick(AgentModel agentModel);
    }
}
