/*
 * Assembles one page request for the device list, with credentials, paging, sort, filter and
 * agent. It passes that request with a clearCache flag to DeviceRepository, whose LiveData carries
 * the page back. Factory hands the repository and user to the constructor for ViewModelProvider.
 */
package cn.zalvotec.device.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.Md5Util;
import cn.zalvotec.device.data.DeviceRepository;
import cn.zalvotec.device.data.romote.model.DeviceListModel;

import java.util.HashMap;
import java.util.Map;

/**
 * Pages of the user's devices; every call answers through the repository's one LiveData.
 */
public class DeviceListViewModel extends ViewModel {
    private DeviceRepository mRepository;
    private User mUser;

    public DeviceListViewModel(DeviceRepository repository, User user) {
        this.mRepository = repository;
        this.mUser = user;
    }

    /**
     * An empty agentId lists the user's own agent; condition is appended to the server's query.
     */
    public LiveData<DeviceListModel> getDeviceList(int pageIndex, int pageSize, String sortField, String sortWay,
                                                   String condition, String agentId, boolean clearCache) {
        Map<String, String> params = new HashMap<>();
        params.put("account", mUser.Account);
        params.put("password", Md5Util.encode(mUser.password));
        // Paging numbers travel as strings because every parameter shares one String map.
        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("pageSize", String.valueOf(pageSize));
        // Unlike the next three values, sortField is put as given, so a null stays null in the
        // map.
        params.put("sortField", sortField);
        // Nulls become empty strings, so null and empty mean the same to the server.
        params.put("sortWay", sortWay == null ? "" : sortWay);
        params.put("condition", condition == null ? "" : condition);
        params.put("agentId", agentId == null ? "" : agentId);
        params.put("key", "YOUR_API_KEY");
        // clearCache goes to the repository untouched; what it clears is decided there.
        return mRepository.getDeviceList(params, clearCache);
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
            // Returns a DeviceListViewModel for any modelClass.
            return (T) new DeviceListViewModel(mRepository, mUser);
        }
    }
}
