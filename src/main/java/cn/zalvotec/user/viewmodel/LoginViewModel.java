/*
 * Drives a login screen. login() builds a request map from the account and password in UserGlobal
 * and posts it into mParams, and switchMap turns each new map into the LiveData returned by
 * UserRepository.login, which is exposed through loginResult. Loading state, the stored user list
 * and user deletion pass straight through to the repository. loginResult must be observed for the
 * switchMap to run.
 */
package cn.zalvotec.user.viewmodel;

import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.annotation.NonNull;

import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.Md5Util;
import cn.zalvotec.user.UserGlobal;
import cn.zalvotec.user.data.UserRepository;
import cn.zalvotec.user.data.local.entiry.UserBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginViewModel extends ViewModel {
    /**
     * Each value set here is one login request; a new map makes switchMap drop the previous
     * repository LiveData and follow the new one.
     */
    private MutableLiveData<Map<String, String>> mParams = new MutableLiveData<>();

    private LiveData<User> mUserLiveData;
    private UserRepository mRepository;

    public LoginViewModel(UserRepository repository) {
        this.mRepository = repository;

        mUserLiveData = Transformations.switchMap(mParams, new Function<Map<String, String>,
                LiveData<User>>() {
            @Override
            public LiveData<User> apply(Map<String, String> input) {
                return mRepository.login(input);
            }
        });
    }

    public void login() {
        Map<String, String> params = new HashMap<>();
        params.put("account", UserGlobal.account);
        // The password goes through Md5Util.encode rather than as typed, and loginType and ver are
        // fixed strings.
        params.put("password", Md5Util.encode(UserGlobal.password));
        params.put("loginType", "1");
        params.put("ver", "20160502");

        // setValue has to be called on the main thread.
        mParams.setValue(params);
    }

    public LiveData<User> loginResult() {
        return mUserLiveData;
    }

    public LiveData<Boolean> isLoading() {
        return mRepository.isLoading();
    }

    public LiveData<List<UserBean>> getUserList() {
        return mRepository.getUserList();
    }

    public void deleteUser(UserBean userBean) {
        mRepository.deleteUser(userBean);
    }

    public static class Factory implements ViewModelProvider.Factory {

        private UserRepository mRepository;

        public Factory(UserRepository repository) {
            this.mRepository = repository;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // The requested class is not checked: a LoginViewModel built on the stored repository
            // is always returned and cast to T.
            return (T) new LoginViewModel(mRepository);
        }
    }
}
