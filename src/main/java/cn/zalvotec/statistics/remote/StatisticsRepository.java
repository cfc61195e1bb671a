/*
 * Fetches statistics for a map of request parameters and publishes the outcome through two
 * LiveData fields shared by every call. getStatistics raises the loading flag and runs the request
 * on the computation scheduler. The result is delivered on the main thread, where the flag is
 * cleared and the model is stored.
 */
package cn.zalvotec.statistics.remote;

import android.annotation.SuppressLint;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.base.utils.LogUtil;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

/**
 * @describe：网络数据仓库类
 */
public class StatisticsRepository {
    private MutableLiveData<Boolean> mIsLoading = new MutableLiveData<>();
    private MutableLiveData<StatisticsModel> mStatistics = new MutableLiveData<>();

    public StatisticsRepository() {
    }

    public LiveData<Boolean> isLoading() {
        return mIsLoading;
    }

    @SuppressLint("CheckResult")
    public LiveData<StatisticsModel> getStatistics(Map<String,String> params) {
        GetTrackCountRequest getTrackCountRequest=new GetTrackCountRequest();
        // LiveData.setValue must run on the main thread, so callers must invoke getStatistics from
        // it.
        mIsLoading.setValue(true);
        getTrackCountRequest.addParams(params);
        // Callbacks are moved back to the main thread because both of them call setValue.
        getTrackCountRequest.request(true).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<StatisticsModel>() {
                    @Override
                    public void accept(StatisticsModel statisticsModel) throws Exception {
                        mIsLoading.setValue(false);
                        mStatistics.setValue(statisticsModel);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure only the flag is cleared, so observers keep the previous
                        // statistics value.
                        mIsLoading.setValue(false);
                        LogUtil.e(throwable.getMessage());
                    }
                });
        // This returns before the request completes, and the same instance is returned on every
        // call, so observers receive each later result.
        return mStatistics;
    }

}
