/*
 * Shows agents in a RecyclerView, one row per AgentModel, with the agent name followed by a grey
 * "(online/total)" terminal count built as an HTML string. The list passed to the constructor is
 * stored as given, not copied. The row click handler calls the listener directly, so
 * setOnItemClickLitener must be called before any row is tapped.
 */
package cn.zalvotec.device.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalvotec.device.R;
import cn.zalvotec.device.data.romote.model.AgentModel;

import java.util.List;

public class SimpleAgentListAdapter extends RecyclerView.Adapter<SimpleAgentListAdapter.ViewHolder> {
	private Context mContext;
	private List<AgentModel> mAgentModelList;
	private OnItemClickLitener mOnItemClickLitener;

	public SimpleAgentListAdapter(Context context, List<AgentModel> datas) {
		this.mContext = context;
		this.mAgentModelList = datas;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		// Inflated without a parent view; the holder created here looks up its child views once,
		// and onBindViewHolder reuses them for each row.
		View view = View.inflate(mContext, R.layout.item_listview_search_agent, null);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		final AgentModel agentModel = mAgentModelList.get(position);
		// For AgentName "North", TerOnlineCount 3 and TerAllCount 10 this gives "North<font
		// color='#999999'>(3/10)</font>", which Html.fromHtml renders as North followed by a grey
		// (3/10).
		String agentStr = agentModel.AgentName + "<font color='#999999'>(" + agentModel.TerOnlineCount +
				"/" + agentModel.TerAllCount + ")</font>";
		holder.userName.setText(Html.fromHtml(agentStr));
        holder.rl_rootview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reports the model captured when this row was bound, which is why agentModel is
				// final.
				mOnItemClickLitener.onItemSearchClick(agentModel);
			}
		});

	}
	public void setOnItemClickLitener(OnItemClickLitener OnItemClickLitener) {
		this.mOnItemClickLitener = OnItemClickLitener;
	}

	@Override
	public int getItemCount() {
		// Reads the caller's list directly, so changes the caller makes to it appear only after
		// the adapter is notified.
		return mAgentModelList.size();
	}

	class ViewHolder extends RecyclerView.ViewHolder{
		TextView userName;
        RelativeLayout rl_rootview;

		public ViewHolder(View itemView) {
			super(itemView);
			userName=(TextView) itemView.findViewById(R.id.tv_item_agentName);
            rl_rootview = (RelativeLayout) itemView.findViewById(R.id.rl_rootview);
		}

	}

	public interface OnItemClickLitener {
		void onItemSearchClick(AgentModel data);
	}
}
