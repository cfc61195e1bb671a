/*
 * Runs the device, agent and photo network requests and hands each result back as LiveData. Each
 * public method builds its request, sets isLoading to true, does the work on the computation
 * scheduler and switches to the main thread. There it clears isLoading and writes the result into
 * that method's LiveData field. It returns that field at once, before the result has arrived. All
 * methods share one isLoading flag, and the two save methods write into the same saveDeviceInfo
 * field. Errors are only logged, so the result LiveData keeps its previous value.
 */
package cn.zalvotec.device.data;

import android.annotation.SuppressLint;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.base.network.StringRequest;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.device.data.romote.AgentListRequest;
import cn.zalvotec.device.data.romote.DeviceInfoRequest;
import cn.zalvotec.device.data.romote.DeviceListRequest;
import cn.zalvotec.device.data.romote.DevicePhotoRequest;
import cn.zalvotec.device.data.romote.model.AgentModel;
import cn.zalvotec.device.data.romote.model.DeviceInfoModel;
import cn.zalvotec.device.data.romote.model.DeviceListModel;
import cn.zalvotec.device.data.romote.model.DevicePhotoModel;

import com.google.gson.Gson;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;

public class DeviceRepository{

    /**
     * Each field is created once and reused by every call of its method, so an observer of the
     * returned LiveData also receives the results of later calls.
     */
    MutableLiveData<DeviceListModel> deviceList = new MutableLiveData<>();
    MutableLiveData<List<AgentModel>> agentList = new MutableLiveData<>();
    /**
     * Shared by every request: when calls overlap, the first one to finish sets it to false while
     * others are still running.
     */
    MutableLiveData<Boolean> isLoading = new MutableLiveData<>();
    MutableLiveData<DeviceInfoModel> deviceInfo = new MutableLiveData<>();
    /**
     * Written by both saveDeviceInfo and saveDeviceName, so an observer of either sees the result
     * of both.
     */
    MutableLiveData<BaseModel> saveDeviceInfo = new MutableLiveData<>();
    MutableLiveData<List<DevicePhotoModel>> photoList = new MutableLiveData<>();

    /**
     * The Disposable from subscribe is dropped, so a request keeps running and updates the fields
     * even after its observers are gone.
     */
    @SuppressLint("CheckResult")
    public LiveData<DeviceListModel> getDeviceList(Map<String,String> params,boolean clearCache) {
        DeviceListRequest deviceListRequest = new DeviceListRequest();
        deviceListRequest.addParams(params);
        // LiveData.setValue must run on the main thread, so this method and the others must be
        // called from it.
        isLoading.setValue(true);
        Flowable<DeviceListModel> dataRequest = null;
        // With clearCache, the request overload is used that takes the "account" entry from params
        // together with the other arguments shown; if params has no "account" key, null is passed.
        if (clearCache) {
            dataRequest = deviceListRequest.request(true, params.get("account"), 15L, true);
        } else {
            dataRequest = deviceListRequest.request();
        }
        // subscribeOn moves the request work off the caller's thread; observeOn brings the
        // callbacks back to the main thread, where setValue is allowed.
        dataRequest.subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DeviceListModel>() {
                    @Override
                    public void accept(DeviceListModel deviceListModel) throws Exception {
                        isLoading.setValue(false);
                        deviceList.setValue(deviceListModel);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure the loading flag is still cleared, but deviceList gets no new
                        // value, so observers are not told of the error.
                        isLoading.setValue(false);
                        LogUtil.e(throwable.getMessage());
                    }
                });
        // Returned before the request completes; the value arrives later through setValue in the
        // success callback.
        return deviceList;
    }

    public LiveData<Boolean> getIsLoading(){
        return isLoading;
    }


    @SuppressLint("CheckResult")
    public LiveData<List<AgentModel>> getAgentList(Map<String, String> params){
        AgentListRequest agentListRequest = new AgentListRequest();
        agentListRequest.addParams(params);
        isLoading.setValue(true);
        // Always uses the account-keyed overload, with its own numeric argument, unlike
        // getDeviceList, which does so only when clearCache is set.
        agentListRequest.request(true,params.get("account"), 30L,true)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<AgentModel>>() {
                    @Override
                    public void accept(List<AgentModel> agentModels) throws Exception {
                        isLoading.setValue(false);
                        agentList.setValue(agentModels);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        isLoading.setValue(false);
                        LogUtil.e(throwable.getMessage());
                    }
                });
        return agentList;
    }


    @SuppressLint("CheckResult")
    public LiveData<DeviceInfoModel> getDeviceInfo(Map<String, String> params){
        DeviceInfoRequest deviceInfoRequest = new DeviceInfoRequest();
        deviceInfoRequest.addParams(params);
        isLoading.setValue(true);
        // Uses the no-argument request(), with no account key.
        deviceInfoRequest.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DeviceInfoModel>() {
                    @Override
                    public void accept(DeviceInfoModel deviceInfoModel) throws Exception {
                        isLoading.setValue(false);
                        deviceInfo.setValue(deviceInfoModel);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        isLoading.setValue(false);
                        LogUtil.e(throwable.getMessage());
                    }
                });
        return deviceInfo;
    }


    @SuppressLint("CheckResult")
    public LiveData<BaseModel> saveDeviceInfo(String paramsJson){
        // This anonymous StringRequest supplies only the endpoint path and the HTTP method code;
        // the rest of the request comes from StringRequest.
        StringRequest stringRequest = new StringRequest(){
            @Override
            public String getUrl() {
                return "api/ter/putcar";
            }

            @Override
            public int getHttpMethod() {
                return 1;
            }
        };
        // The caller's JSON string is handed to the request as is.
        stringRequest.addJsonParam(paramsJson);
        isLoading.setValue(true);
        stringRequest.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        // The raw response is logged before it is parsed.
                        isLoading.setValue(false);
                        LogUtil.e(s);
                        // If the response is not valid JSON, Gson throws here; RxJava then passes
                        // the exception to the error consumer, which logs it, and saveDeviceInfo
                        // is not updated.
                        BaseModel baseModel = new Gson().fromJson(s, BaseModel.class);
                        saveDeviceInfo.setValue(baseModel);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        isLoading.setValue(false);
                        LogUtil.e(throwable.getMessage());
                    }
                });
        return saveDeviceInfo;
    }

    @SuppressLint("CheckResult")
    public LiveData<BaseModel> saveDeviceName(String paramsJson){
        StringRequest stringRequest = new StringRequest(){
            @Override
            public String getUrl() {
                return "api/ter/put";
            }

            @Override
            public int getHttpMethod() {
                return 1;
            }
        };
        stringRequest.addJsonParam(paramsJson);
        isLoading.setValue(true);
        stringRequest.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        isLoading.setValue(false);
                        LogUtil.e(s);
                        BaseModel baseModel = new Gson().fromJson(s, BaseModel.class);
                        saveDeviceInfo.setValue(baseModel);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        isLoading.setValue(false);
                        LogUtil.e(throwable.getMessage());
                    }
                });
        // Returns the shared field, so the caller may first see a value left from an earlier
        // saveDeviceInfo call.
        return saveDeviceInfo;
    }


    @SuppressLint("CheckResult")
    public LiveData<List<DevicePhotoModel>> getPhotoList(Map<String, String> params){
        DevicePhotoRequest devicePhotoRequest = new DevicePhotoRequest();
        // Here isLoading is set before the params are added, unlike the other methods; the order
        // has no effect because the request only starts at subscribe.
        isLoading.setValue(true);
        devicePhotoRequest.addParams(params);
        devicePhotoRequest.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<DevicePhotoModel>>() {
                    @Override
                    public void accept(List<DevicePhotoModel> devicePhotoModels) throws Exception {
                        isLoading.setValue(false);
                        photoList.setValue(devicePhotoModels);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        isLoading.setValue(false);
                        LogUtil.e(throwable.getMessage());
                    }
                });
        return photoList;
    }
}
