/*
 * Builds the trip-list query for one device and page and hands it to MapRepository, exposing the
 * repository's loading flag beside it. The ViewModel keeps no state beyond the repository passed
 * in through Factory.
 */
package cn.zalvotec.map.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import cn.zalvotec.map.data.MapRepository;
import cn.zalvotec.map.data.remote.model.RouteListModel;

import java.util.HashMap;
import java.util.Map;

/**
 * Pages of a device's trips; every call answers through the repository's one LiveData.
 */
public class RouteViewModel extends ViewModel {
    private MapRepository mMapRepository;

    public RouteViewModel(MapRepository mapRepository) {
        mMapRepository = mapRepository;
    }

    /**
     * Times are "yyyy-MM-dd HH:mm:ss"; a trip belongs to the window when it starts inside it.
     */
    public LiveData<RouteListModel> getRouteList(int pageIndex, int pageSize, String startTime, String endTime, String terId) {
        // Every value goes in as a string because the repository takes a String map; the paging
        // numbers are turned into text here.
        Map<String, String> params = new HashMap<>();
        params.put("terId", terId);
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("pageSize", String.valueOf(pageSize));
        params.put("key", "YOUR_API_KEY");
        return mMapRepository.getRouteList(params);
    }

    public LiveData<Boolean> getIsLoading() {
        return mMapRepository.getIsLoading();
    }

    public static class Factory implements ViewModelProvider.Factory {
        private MapRepository mMapRepository;

        public Factory(MapRepository mapRepository) {
            mMapRepository = mapRepository;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // modelClass is never checked: any requested class gets a RouteViewModel, so this
            // factory serves only RouteViewModel.
            return (T) new RouteViewModel(mMapRepository);
        }
    }
}
