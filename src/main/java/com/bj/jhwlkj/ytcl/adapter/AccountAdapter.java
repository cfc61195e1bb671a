package com.bj.jhwlkj.ytcl.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.zalvotec.base.bean.User;

import com.bj.jhwlkj.ytcl.R;

import java.util.List;

/**
 * Rows of the account-switch popup, one account name each. It keeps the list it is given, so
 * the caller changes that list and calls notifyDataSetChanged.
 */
public class AccountAdapter extends BaseAdapter {
    private Context mContext;
    private List<User> mAccounts;

    public AccountAdapter(Context context, List<User> accounts) {
        mContext = context;
        mAccounts = accounts;
    }

    @Override
    public int getCount() {
        return mAccounts.size();
    }

    @Override
    public Object getItem(int position) {
        return mAccounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids shift whenever the list changes and are not
        // stable keys.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled; the text is set every time so a reused row never keeps its previous
        // account.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_account, null);
        }
        ((TextView) convertView.findViewById(R.id.tv_item_account)).setText(mAccounts.get(position).Account);
        return convertView;
    }
}
