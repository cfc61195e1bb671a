package cn.zalvotec.map.data;

import android.annotation.SuppressLint;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.base.network.NetRequest;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.map.data.remote.HistoryTrailRequest;
import cn.zalvotec.map.data.remote.NewlyTrailRequest;
import cn.zalvotec.map.data.remote.RouteListRequest;
import cn.zalvotec.map.data.remote.model.NewlyTrailModel;
import cn.zalvotec.map.data.remote.model.RouteListModel;
import cn.zalvotec.map.data.remote.model.TrackLogModel;

import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;

/**
 * Track points and trips from the server. Each query answers through its one LiveData, returned
 * on every call; all share one isLoading value. Call from the main thread.
 */
public class MapRepository {

    /**
     * Each query has one LiveData shared by every caller, so a newer reply replaces what earlier
     * observers see.
     */
    private MutableLiveData<List<TrackLogModel>> historyTrail = new MutableLiveData<>();
    private MutableLiveData<NewlyTrailModel> newlyTrail = new MutableLiveData<>();
    private MutableLiveData<RouteListModel> routeList = new MutableLiveData<>();
    /**
     * Shared by all three queries. The first reply to arrive sets it to false, even while another
     * query is still running.
     */
    private MutableLiveData<Boolean> isLoading = new MutableLiveData<>();

    public LiveData<List<TrackLogModel>> getHistoryTrail(Map<String, String> params) {
        return load(new HistoryTrailRequest(), params, historyTrail);
    }

    public LiveData<NewlyTrailModel> getNewlyTrailModel(Map<String, String> params) {
        return load(new NewlyTrailRequest(), params, newlyTrail);
    }

    public LiveData<RouteListModel> getRouteList(Map<String, String> params) {
        return load(new RouteListRequest(), params, routeList);
    }

    public LiveData<Boolean> getIsLoading() {
        return isLoading;
    }

    /**
     * Runs the request off the main thread and hands its value to target; a failure only clears
     * the loading flag.
     */
    @SuppressLint("CheckResult")
    private <T> LiveData<T> load(NetRequest<T> request, Map<String, String> params, final MutableLiveData<T> target) {
        // Each call builds a new request, so params never carry over between calls.
        request.addParams(params);
        // Uses setValue, so this must be called on the main thread.
        isLoading.setValue(true);
        request.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(value -> {
                    isLoading.setValue(false);
                    target.setValue(value);
                }, throwable -> {
                    // On failure target keeps its previous value, and observers get nothing new.
                    isLoading.setValue(false);
                    LogUtil.e(throwable.getMessage());
                });
        // Returned at once. The value arrives later, and a new observer first receives the last
        // value held.
        return target;
    }
}
