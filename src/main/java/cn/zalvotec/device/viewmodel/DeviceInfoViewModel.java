/*
 * Turns the device screens' actions into repository calls. Details and photo lists are read with a
 * terid query, and details or a name are saved as JSON bodies that addCredentials signs with the
 * user's account, MD5 password and key. Photo uploads do not go through the repository:
 * uploadPhotos posts each file through FileUpload on an io thread and delivers one BaseModel on
 * the main thread, through a fresh MutableLiveData per call. Factory passes the repository and
 * user in, because ViewModelProvider builds the instance.
 */
package cn.zalvotec.device.viewmodel;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.base.network.FileUpload;
import cn.zalvotec.base.utils.Md5Util;
import cn.zalvotec.device.data.DeviceRepository;
import cn.zalvotec.device.data.romote.model.DeviceInfoModel;
import cn.zalvotec.device.data.romote.model.DevicePhotoModel;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lzy.imagepicker.bean.ImageItem;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Device details, their two saves and the device's photos. The saves send the logged-in user's
 * account and MD5 password with the model, so the edit screen must give the user.
 */
public class DeviceInfoViewModel extends ViewModel {

    private static final String KEY = "YOUR_API_KEY";
    /**
     * Relative path handed to FileUpload for each photo post.
     */
    private static final String UPLOAD_URL = "api/CustomerInfo/UploadPicture";

    private DeviceRepository mRepository;
    private User mUser;
    /**
     * One Gson serves both saveDeviceInfo's model-to-JSON tree and the parsing of each upload
     * reply.
     */
    private Gson mGson = new Gson();

    public DeviceInfoViewModel(DeviceRepository repository, User user) {
        mRepository = repository;
        mUser = user;
    }

    public LiveData<DeviceInfoModel> getDeviceInfo(String terId) {
        Map<String, String> params = new HashMap<>();
        params.put("terid", terId);
        params.put("key", KEY);
        return mRepository.getDeviceInfo(params);
    }

    public LiveData<Boolean> getIsLoading() {
        return mRepository.getIsLoading();
    }

    /**
     * Body for api/ter/putcar: every field of the model, Car included, plus the credentials.
     */
    public LiveData<BaseModel> saveDeviceInfo(DeviceInfoModel model) {
        // Serialising to a tree lets the credential properties be added beside the model's own
        // fields before the body becomes a string.
        JsonObject body = mGson.toJsonTree(model).getAsJsonObject();
        addCredentials(body);
        return mRepository.saveDeviceInfo(body.toString());
    }

    /**
     * Body for api/ter/put: the TerId and the new TerName plus the credentials.
     */
    public LiveData<BaseModel> saveDeviceName(DeviceInfoModel model) {
        JsonObject body = new JsonObject();
        body.addProperty("TerId", model.TerId);
        body.addProperty("TerName", model.TerName);
        addCredentials(body);
        return mRepository.saveDeviceName(body.toString());
    }

    /**
     * Mutates the body in place; a model field already named account, password or key is replaced
     * by these values.
     */
    private void addCredentials(JsonObject body) {
        body.addProperty("account", mUser.Account);
        body.addProperty("password", Md5Util.encode(mUser.password));
        body.addProperty("key", KEY);
    }

    public LiveData<List<DevicePhotoModel>> getPhotoList(String terId) {
        Map<String, String> params = new HashMap<>();
        params.put("terid", terId);
        params.put("key", KEY);
        return mRepository.getPhotoList(params);
    }

    /**
     * Uploads the picked images one after another through FileUpload and answers the last reply;
     * a refused upload stops the rest. A failed connection answers a reply holding its message.
     */
    @SuppressLint("CheckResult")
    public LiveData<BaseModel> uploadPhotos(final String terId, List<? extends ImageItem> images) {
        // Copying the list keeps the background loop independent of later changes to the caller's
        // list.
        final List<ImageItem> files = new ArrayList<>(images);
        // A new LiveData per call, set once, by either the success consumer or the error consumer.
        final MutableLiveData<BaseModel> result = new MutableLiveData<>();
        Flowable.fromCallable(() -> {
            BaseModel reply = null;
            for (ImageItem image : files) {
                Map<String, String> fields = new HashMap<>();
                fields.put("terid", terId);
                fields.put("key", KEY);
                // FileUpload gets the URL, the terid and key fields, the name "file" and the
                // image; its returned text is parsed into a BaseModel.
                reply = mGson.fromJson(FileUpload.upload(UPLOAD_URL, fields, "file", new File(image.path)), BaseModel.class);
                // Example: with three images where the second is refused, the third is never sent
                // and the second's reply is the result.
                if (!reply.IsSuccess) {
                    break;
                }
            }
            // With an empty image list this is null, which RxJava 2 rejects from fromCallable, so
            // the error consumer answers instead.
            return reply;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseModel>() {
                    @Override
                    public void accept(BaseModel baseModel) throws Exception {
                        result.setValue(baseModel);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        BaseModel baseModel = new BaseModel();
                        // The reply holds only the exception's message; its other fields keep what
                        // a new BaseModel has.
                        baseModel.Msg = throwable.getMessage();
                        result.setValue(baseModel);
                    }
                });
        return result;
    }

    public static class Factory implements ViewModelProvider.Factory {

        private DeviceRepository mRepository;
        private User mUser;

        public Factory(DeviceRepository repository, User user) {
            mRepository = repository;
            mUser = user;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // Returns a DeviceInfoViewModel whatever modelClass asks for.
            return (T) new DeviceInfoViewModel(mRepository, mUser);
        }
    }
}
