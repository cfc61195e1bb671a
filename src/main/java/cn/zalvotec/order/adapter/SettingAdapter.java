/*
 * Lists setting commands with their description and last value, and hands the tapped row's
 * OrderModel to the listener.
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
 * Setting commands: the description and the current value ("null" shown empty); a click reports
 * the row.
 */
public class SettingAdapter extends BaseOrderAdapter {

    public SettingAdapter(Context context, List<OrderModel> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_order_setting, null);
        }
        // The value cell shows OrderValue as it is, except the literal text "null" (nothing sent
        // yet), which shows as an empty cell.
        final OrderModel orderModel = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_description)).setText(orderModel.Description);
        ((TextView) convertView.findViewById(R.id.tv_value)).setText("null".equals(orderModel.OrderValue) ? "" : orderModel.OrderValue);
        // Set on each bind so a recycled row reports the model it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyClick(orderModel);
            }
        });
        return convertView;
    }
}
