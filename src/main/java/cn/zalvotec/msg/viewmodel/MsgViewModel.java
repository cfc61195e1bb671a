/*
 * Gives the alarm list screen its paged alarm query and loading flag, both taken straight from the
 * repository, with the Factory injecting that repository.
 */
package cn.zalvotec.msg.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import cn.zalvotec.msg.data.MsgRepository;
import cn.zalvotec.msg.data.local.entity.Alarm;

import java.util.List;

/**
 * The alarm list's network side.
 */
public class MsgViewModel extends ViewModel {

    private MsgRepository mRepository;

    public MsgViewModel(MsgRepository repository) {
        mRepository = repository;
    }

    public LiveData<Boolean> isLoading() {
        return mRepository.isLoading();
    }

    /**
     * The time window, page index, page size and condition reach the repository unchanged; any
     * paging rules or validation live there.
     */
    public LiveData<List<Alarm>> getAlarm(String startTime, String endTime, int pageIndex, int pageSize,
                                          String condition) {
        return mRepository.getAlarm(startTime, endTime, pageIndex, pageSize, condition);
    }

    public static class Factory implements ViewModelProvider.Factory {

        private MsgRepository mRepository;

        public Factory(MsgRepository repository) {
            mRepository = repository;
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // Builds a MsgViewModel whatever modelClass asks for.
            return (T) new MsgViewModel(mRepository);
        }
    }
}
