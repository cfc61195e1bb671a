/*
 * Turns trail queries into LiveData results fetched from a MapRepository. Each QueryTrail overload
 * builds a parameter map and posts it to its own MutableLiveData. A switchMap built in the
 * constructor passes that map to the repository and exposes the LiveData the repository returns.
 * The five-argument overload drives the history stream and the three-argument one drives the
 * newest-trail stream, and the two never share parameters. The nested Factory lets a
 * ViewModelProvider build the model with a repository passed in.
 */
package cn.zalvotec.map.viewmodel;

import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.annotation.NonNull;

import cn.zalvotec.map.data.MapRepository;
import cn.zalvotec.map.data.remote.model.NewlyTrailModel;
import cn.zalvotec.map.data.remote.model.TrackLogModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrailReplayViewModel extends ViewModel {

    private MapRepository mMapRepository;
    LiveData<List<TrackLogModel>> historyTrail;
    LiveData<NewlyTrailModel> newlyTrailModel;

    /**
     * Parameter triggers. Each new map set here makes the matching switchMap drop its previous
     * repository LiveData and call the repository again.
     */
    private MutableLiveData<Map<String, String>> mHistoryParams = new MutableLiveData<>();
    private MutableLiveData<Map<String, String>> mNewlyParams = new MutableLiveData<>();

    public TrailReplayViewModel(MapRepository mapRepository) {
        mMapRepository = mapRepository;

        // switchMap runs apply only while the returned LiveData has an active observer. A map set
        // before observation starts is applied, with its latest value, once observation begins.
        historyTrail = Transformations.switchMap(mHistoryParams, new Function<Map<String, String>, LiveData<List<TrackLogModel>>>() {
            @Override
            public LiveData<List<TrackLogModel>> apply(Map<String, String> params) {
                return mMapRepository.getHistoryTrail(params);
            }
        });

        newlyTrailModel = Transformations.switchMap(mNewlyParams, new Function<Map<String, String>, LiveData<NewlyTrailModel>>() {
            @Override
            public LiveData<NewlyTrailModel> apply(Map<String, String> params) {
                return mMapRepository.getNewlyTrailModel(params);
            }
        });
    }

    /**
     * The keys sent are excLocateType, top, terid, locateTime1 from timeStart, locateTime2 from
     * timeStop, and key. Arguments go into the map unchecked, so a null argument becomes a null
     * value.
     */
    public void QueryTrail(String terid,String excLocateType,String top,
                           String timeStart,String timeStop) {
        Map<String, String> historyParams = new HashMap<>();
        historyParams.put("excLocateType",excLocateType);
        historyParams.put("top",top);
        historyParams.put("terid",terid);
        historyParams.put("locateTime1",timeStart);
        historyParams.put("locateTime2",timeStop);
        historyParams.put("key","YOUR_API_KEY");
        // setValue must run on the main thread. Each call sets a new map, so repeating a query
        // with equal arguments still runs apply again.
        mHistoryParams.setValue(historyParams);
    }

    /**
     * The newest-trail query uses topnum rather than top and sends no time range.
     */
    public void QueryTrail(String terid,String excLocateType,String topnum) {
        Map<String, String> newlyParams = new HashMap<>();
        newlyParams.put("excLocateType", excLocateType);
        newlyParams.put("topnum", topnum);
        newlyParams.put("terid", terid);
        newlyParams.put("key", "YOUR_API_KEY");
        mNewlyParams.setValue(newlyParams);
    }

    public LiveData<List<TrackLogModel>> getHistoryTrailByTime() {
        return historyTrail;
    }

    public LiveData<NewlyTrailModel> getNewlyTrail() {
        return newlyTrailModel;
    }

    public LiveData<Boolean> getIsLoading() {
        return mMapRepository.getIsLoading();
    }

    /**
     * create builds a TrailReplayViewModel from the repository given to this factory's constructor
     * and returns it cast to T.
     */
    public static class Factory implements ViewModelProvider.Factory {

        private MapRepository mMapRepository;

        public Factory(MapRepository mapRepository) {
            mMapRepository = mapRepository;
        }

        @Override
        public @NonNull<T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return (T) new TrailReplayViewModel(mMapRepository);
        }

    }

}
