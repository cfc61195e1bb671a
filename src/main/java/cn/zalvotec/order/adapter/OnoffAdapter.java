/*
 * Renders two-option switch commands as a pair of radio buttons filled from the row's
 * comma-separated OptionValues, checking the one equal to OrderValue. A click writes the chosen
 * option into the shared OrderModel before reporting the row, so the listener reads the value to
 * send from the model itself.
 */
package cn.zalvotec.order.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.zalvotec.order.R;
import cn.zalvotec.order.data.remote.model.OrderModel;

import java.util.List;

/**
 * Switch commands: the description and the two options; choosing an option makes it the value to
 * send and reports the row.
 */
public class OnoffAdapter extends BaseOrderAdapter {

    public OnoffAdapter(Context context, List<OrderModel> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_order_onoff, null);
        }
        final OrderModel orderModel = getItem(position);
        // Needs at least two options: "on,off" gives rb_first "on" and rb_second "off", and any
        // third option is not shown.
        final String[] options = orderModel.OptionValues.split(",");
        ((TextView) convertView.findViewById(R.id.tv_description)).setText(orderModel.Description);
        RadioButton[] buttons = {convertView.findViewById(R.id.rb_first), convertView.findViewById(R.id.rb_second)};
        for (int i = 0; i < buttons.length; i++) {
            final String option = options[i];
            buttons[i].setText(option);
            // Set on every bind because views are recycled; a value matching neither option leaves
            // both buttons unchecked.
            buttons[i].setChecked(option.equals(orderModel.OrderValue));
            buttons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    orderModel.OrderValue = option;
                    notifyClick(orderModel);
                }
            });
        }
        return convertView;
    }
}
