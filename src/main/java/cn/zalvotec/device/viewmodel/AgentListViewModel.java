/*
 * Builds the signed query for the agent list and hands it to DeviceRepository, which runs the
 * request and answers through LiveData; the loading flag comes from the same repository. The
 * nested Factory carries the repository and user into the constructor, because ViewModelProvider
 * creates the ViewModel itself.
 */
package cn.zalvotec.device.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.Md5Util;
import cn.zalvotec.device.data.DeviceRepository;
import cn.zalvotec.device.data.romote.model.AgentModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All agents of the user's organisation tree, flat, with their device counts.
 */
public class AgentListViewModel extends ViewModel {
    private DeviceRepository mRepository;
    private User mUser;

    public AgentListViewModel(DeviceRepository repository, User user) {
        this.mRepository = repository;
        this.mUser = user;
    }

    public LiveData<List<AgentModel>> getAgentList() {
        Map<String, String> params = new HashMap<>();
        params.put("account", mUser.Account);
        // The server gets Md5Util's encoding of the password, not the password as kept in User.
        params.put("password", Md5Util.encode(mUser.password));
        params.put("key", "YOUR_API_KEY");
        return mRepository.getAgentList(params);
    }

    public LiveData<Boolean> getIsLoading() {
        return mRepository.getIsLoading();
    }

    public static class Factory implements ViewModelProvider.Factory {
        private DeviceRepository mRepository;
        private User mUser;

        public Factory(DeviceRepository repository, User user) {
            this.mRepository = repository;
            this.mUser = user;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // Ignores modelClass and always builds an AgentListViewModel; the unchecked cast holds
            // only when this factory is asked for that class.
            return (T) new AgentListViewModel(mRepository, mUser);
        }
    }
}
