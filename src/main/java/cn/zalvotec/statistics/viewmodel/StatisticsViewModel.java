/*
 * Packs a statistics query into the Type, TerId, StartTime and EndTime parameters and returns the
 * repository's LiveData for it, with the loading flag also taken from the repository. The Factory
 * supplies that repository and builds a StatisticsViewModel whatever class is requested.
 */
package cn.zalvotec.statistics.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import cn.zalvotec.statistics.remote.StatisticsModel;
import cn.zalvotec.statistics.remote.StatisticsRepository;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks for a device's ride totals: type "3" per day, "2" per month, between two
 * "yyyy-MM-dd HH:mm" times.
 */
public class StatisticsViewModel extends ViewModel {

    private StatisticsRepository mRepository;

    public StatisticsViewModel(StatisticsRepository repository) {
        mRepository = repository;
    }

    public LiveData<StatisticsModel> getStatistics(String type, String terId, String startTime, String endTime) {
        // All four values pass through as given, with no check of their format or that the start
        // comes before the end.
        Map<String, String> params = new HashMap<>();
        params.put("Type", type);
        params.put("TerId", terId);
        params.put("StartTime", startTime);
        params.put("EndTime", endTime);
        return mRepository.getStatistics(params);
    }

    public LiveData<Boolean> isLoading() {
        return mRepository.isLoading();
    }

    public static class Factory implements ViewModelProvider.Factory {

        private StatisticsRepository mRepository;

        public Factory(StatisticsRepository repository) {
            mRepository = repository;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // Ignores modelClass, so request only StatisticsViewModel from this factory.
            return (T) new StatisticsViewModel(mRepository);
        }
    }
}
