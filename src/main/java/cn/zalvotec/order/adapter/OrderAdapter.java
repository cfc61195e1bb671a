/*
 * Lists direct-order commands by description only; tapping a row hands its OrderModel to the
 * listener unchanged, with no value chosen here.
 */
package cn.zalvotec.order.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zalvotec.order.R;
import cn.zalvotec.order.data.remote.model.OrderModel;

import java.util.List;

/**
 * Direct orders: the description; a click reports the row.
 */
public class OrderAdapter extends BaseOrderAdapter {

    public OrderAdapter(Context context, List<OrderModel> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_order_order, null);
        }
        final OrderModel orderModel = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_description)).setText(orderModel.Description);
        // Rebound on every getView so a recycled view reports the model of its current position,
        // not the row it was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyClick(orderModel);
            }
        });
        return convertView;
    }
}
