package cn.zalvotec.order.adapter;

import cn.zalvotec.order.data.remote.model.OrderModel;

/**
 * Told which command row was clicked.
 */
public interface OnItemClickListener {

    /**
     * Gets the row's own model from the list, not a copy.
     */
    void onItemClick(OrderModel orderModel);
}
