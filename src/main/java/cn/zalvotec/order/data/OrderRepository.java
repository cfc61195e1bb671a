/*
 * Runs command requests on the computation scheduler and delivers results on the main thread,
 * where LiveData.setValue is allowed. getOrderList always returns the same orderList, so observers
 * keep seeing the previous rows until a new load lands; sendOrder returns a new LiveData per call.
 * Both set isLoading true before the request and false on success or error, so with two requests
 * in flight the first to finish clears the flag.
 */
package cn.zalvotec.order.data;

import android.annotation.SuppressLint;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.order.data.remote.GetOrderListRequest;
import cn.zalvotec.order.data.remote.SendOrderRequest;
import cn.zalvotec.order.data.remote.model.OrderModel;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;

/**
 * The command list is one LiveData refilled by every load; each sent command gets a LiveData of
 * its own answer. Both share one loading flag. Call from the main thread.
 */
public class OrderRepository {

    private MutableLiveData<Boolean> isLoading = new MutableLiveData<>();
    private MutableLiveData<List<OrderModel>> orderList = new MutableLiveData<>();

    public LiveData<Boolean> isLoading() {
        return isLoading;
    }

    @SuppressLint("CheckResult")
    public LiveData<List<OrderModel>> getOrderList(Map<String, String> params) {
        GetOrderListRequest request = new GetOrderListRequest();
        request.addParams(params);
        isLoading.setValue(true);
        request.request().subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<OrderModel>>() {
                    @Override
                    public void accept(List<OrderModel> orderModels) throws Exception {
                        // Cleared before publishing the list, so loading observers hear first.
                        isLoading.setValue(false);
                        orderList.setValue(orderModels);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        isLoading.setValue(false);
                        // On error the list keeps its previous value and observers get no new
                        // emission; only the log records the failure.
                        LogUtil.e(throwable.getMessage());
                    }
                });
        // Returned at once, before the request finishes; it may still hold rows of an earlier
        // load, even one for another device.
        return orderList;
    }

    @SuppressLint("CheckResult")
    public LiveData<BaseModel> sendOrder(Map<String, String> params) {
        // New per call, so one send's answer never reaches another send's observer; it stays empty
        // if the request errors.
        final MutableLiveData<BaseModel> result = new MutableLiveData<>();
        SendOrderRequest request = new SendOrderRequest();
        request.addParams(params);
        isLoading.setValue(true);
        request.request().subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseModel>() {
                    @Override
                    public void accept(BaseModel baseModel) throws Exception {
                        isLoading.setValue(false);
                        result.setValue(baseModel);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        isLoading.setValue(false);
                        LogUtil.e(throwable.getMessage());
                    }
                });
        return result;
    }
}
