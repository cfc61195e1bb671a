/*
 * Turns screen arguments into the string parameter maps the repository's requests take: a device's
 * TerId for the command list, plus OrderCode, OrderValue and the current user's UserId for a send.
 * The user and repository come in through the Factory, which builds an OrderViewModel whatever
 * class is requested.
 */
package cn.zalvotec.order.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.order.data.OrderRepository;
import cn.zalvotec.order.data.remote.model.OrderModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads a device's commands and sends one in the name of the current user.
 */
public class OrderViewModel extends ViewModel {

    private OrderRepository mRepository;
    private User mUser;

    public OrderViewModel(OrderRepository repository, User user) {
        mRepository = repository;
        mUser = user;
    }

    public LiveData<List<OrderModel>> getOrderListByTerId(int terId) {
        Map<String, String> params = new HashMap<>();
        // Sent as a decimal string: terId 1024 becomes "1024".
        params.put("TerId", String.valueOf(terId));
        return mRepository.getOrderList(params);
    }

    public LiveData<BaseModel> sendOrder(int terId, String orderCode, String orderValue) {
        Map<String, String> params = new HashMap<>();
        params.put("TerId", String.valueOf(terId));
        params.put("OrderCode", orderCode);
        params.put("OrderValue", orderValue);
        // mUser must be non-null here; its UserId is read at send time, so the user given to the
        // Factory decides whose name each command goes out in.
        params.put("UserId", mUser.UserId);
        return mRepository.sendOrder(params);
    }

    public LiveData<Boolean> isLoading() {
        return mRepository.isLoading();
    }

    public static class Factory implements ViewModelProvider.Factory {

        private OrderRepository mRepository;
        private User mUser;

        public Factory(OrderRepository repository, User user) {
            mRepository = repository;
            mUser = user;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // Ignores modelClass, so request only OrderViewModel from this factory.
            return (T) new OrderViewModel(mRepository, mUser);
        }
    }
}
