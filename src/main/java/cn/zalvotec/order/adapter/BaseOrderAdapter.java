package cn.zalvotec.order.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import cn.zalvotec.order.data.remote.model.OrderModel;

import java.util.List;

/**
 * Shared part of the three command lists: the rows are the caller's list itself, so the caller
 * refills it and calls notifyDataSetChanged.
 */
abstract class BaseOrderAdapter extends BaseAdapter {

    protected Context mContext;
    protected List<OrderModel> mList;
    protected OnItemClickListener mOnItemClickListener;

    /**
     * list must not be null, since getCount reads its size.
     */
    BaseOrderAdapter(Context context, List<OrderModel> list) {
        mContext = context;
        mList = list;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Does nothing when no listener is set.
     */
    protected void notifyClick(OrderModel orderModel) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(orderModel);
        }
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public OrderModel getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so ids are not stable across a refill.
        return position;
    }
}
