/*
 * Exposes the repository's message-setting streams to the UI; every getter hands back the
 * repository's LiveData unchanged, so fetching, caching and refreshing are decided there. The
 * nested Factory supplies the repository because the ViewModel has no no-argument constructor.
 */
package cn.zalvotec.msg.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import cn.zalvotec.msg.data.MsgRepository;
import cn.zalvotec.msg.data.remote.model.MsgSetModel;
import cn.zalvotec.msg.data.remote.model.SettingModel;

import java.util.List;

/**
 * The message settings read from the server: alarm types, the types the user receives,
 * do-not-disturb and warn style.
 */
public class MsgSetViewModel extends ViewModel {

    /**
     * Set once in the constructor; every getter reads through it.
     */
    private MsgRepository mRepository;

    public MsgSetViewModel(MsgRepository repository) {
        mRepository = repository;
    }

    public LiveData<List<MsgSetModel>> getMsgSetList() {
        return mRepository.getMsgSetList();
    }

    /** The types the user receives. */
    public LiveData<SettingModel> getWarnSetting() {
        return mRepository.getWarnSetting();
    }

    public LiveData<Boolean> isLoading() {
        return mRepository.isLoading();
    }

    public LiveData<SettingModel> getDontDisturb() {
        return mRepository.getDontDisturb();
    }

    public LiveData<SettingModel> getWarnStyle() {
        return mRepository.getWarnStyle();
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
            // Ignores modelClass and always builds a MsgSetViewModel, so request only that class
            // from this factory.
            return (T) new MsgSetViewModel(mRepository);
        }
    }
}
