/*
 * Feeds the account rows of a popup list: setData copies the given accounts into the adapter's own
 * list, getView draws each account with a delete mark and a divider, and tapping the mark reports
 * the position to the listener, drops the row and closes the popup once the list is empty. The
 * listener and the popup window are supplied separately and must both be set before a delete is
 * tapped.
 */
package cn.zalvotec.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.zalvotec.user.R;
import cn.zalvotec.user.data.local.entiry.UserBean;
import cn.zalvotec.user.widget.PopupAccountList;

import java.util.ArrayList;
import java.util.List;

public class PopAdapter extends BaseAdapter {
    private Context mContext;
    private List<UserBean> mAccountPasswordList;
    private PopupAccountList.OnPopItemClickListener mListener;
    private PopupWindow mPopWindow;

    public PopAdapter(Context context) {
        // The adapter owns this list; setData copies into it, so removals here leave the caller's
        // list object untouched.
        mAccountPasswordList = new ArrayList<>();
        mContext = context;
    }

    @Override
    public int getCount() {
        return mAccountPasswordList.size();
    }

    @Override
    public Object getItem(int position) {
        return mAccountPasswordList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();
        // A new row is inflated on every call and convertView is ignored, so view state such as
        // the hidden divider never carries over to another row.
        convertView = View.inflate(mContext, R.layout.item_pop, null);
        viewHolder.tv_account = convertView.findViewById(R.id.tv_account);
        viewHolder.tv_delete = convertView.findViewById(R.id.tv_delete);
        viewHolder.v_solid = convertView.findViewById(R.id.v_solid);
        convertView.setTag(viewHolder);

        String account = mAccountPasswordList.get(position).account;
        viewHolder.tv_account.setText(account);
        viewHolder.tv_delete.setText("×");
        //垃圾桶功能
        viewHolder.tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener gets the position before the row is removed, so it still points at
                // the deleted account.
                mListener.onPopItemClick(position);
                mAccountPasswordList.remove(position);
                if (mAccountPasswordList.size() <= 0)
                    mPopWindow.dismiss();
                //刷新界面,更新数据
                notifyDataSetChanged();
            }
        });
        // The divider is hidden only under the last row; e.g. with three accounts, position 2 has
        // none.
        if (position == mAccountPasswordList.size() - 1) {
            viewHolder.v_solid.setVisibility(View.GONE);
        }
        return convertView;
    }

    public void setData(List<UserBean> accountPasswordList) {
        // Clearing first makes setData replace the rows rather than append to them.
        this.mAccountPasswordList.clear();
        this.mAccountPasswordList.addAll(accountPasswordList);
        notifyDataSetChanged();//刷新数据
    }

    private class ViewHolder {
        TextView tv_account, tv_delete;
        View v_solid;
    }

    public void setOnPopItemClickListener(PopupAccountList.OnPopItemClickListener listener) {
        mListener = listener;
    }

    public void setPopWindow(PopupWindow popWindow) {
        mPopWindow = popWindow;
    }

}
