/*
 * Thin view model for the password screen: the change request and the loading flag both pass
 * straight through from the UserRepository given to its constructor, which Factory supplies
 * because the view model cannot be built without that argument.
 */
package cn.zalvotec.user.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.annotation.NonNull;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.user.data.UserRepository;

public class ModifyPswViewModel extends ViewModel {

    private UserRepository mRepository;

    public ModifyPswViewModel(UserRepository repository) {
        this.mRepository = repository;
    }

    public LiveData<BaseModel> modifyPsw(String newPsw) {
        return mRepository.modifyPsw(newPsw);
    }

    public LiveData<Boolean> isLoading() {
        return mRepository.isLoading();
    }

    public static class Factory implements ViewModelProvider.Factory {

        private UserRepository mRepository;

        public Factory(UserRepository repository) {
            this.mRepository = repository;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // Builds a ModifyPswViewModel whatever class is asked for, so this factory serves only
            // this view model.
            return (T) new ModifyPswViewModel(mRepository);
        }
    }
}
