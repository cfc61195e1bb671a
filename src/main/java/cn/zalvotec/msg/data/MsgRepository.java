/*
 * Serves one user's alarms and message settings. Local alarms come from a Room database chosen by
 * the user's id; remote alarm pages and settings come from NetRequest calls. Each remote read goes
 * through load, which runs the request, converts the reply and sets it on a LiveData field that
 * later calls of the same getter reuse. A shared counter drives the loading flag, and Room writes
 * are queued on the disk executor.
 */
package cn.zalvotec.msg.data;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.base.network.NetRequest;
import cn.zalvotec.base.utils.AppExecutors;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.msg.data.local.AlarmDatabase;
import cn.zalvotec.msg.data.local.dao.AlarmDao;
import cn.zalvotec.msg.data.local.entity.Alarm;
import cn.zalvotec.msg.data.remote.AlarmListRequest;
import cn.zalvotec.msg.data.remote.DontDisturbRequest;
import cn.zalvotec.msg.data.remote.MsgSetListRequest;
import cn.zalvotec.msg.data.remote.SettingRequest;
import cn.zalvotec.msg.data.remote.WarnStyleRequest;
import cn.zalvotec.msg.data.remote.model.AlarmModel;
import cn.zalvotec.msg.data.remote.model.MsgSetModel;
import cn.zalvotec.msg.data.remote.model.SettingModel;
import cn.zalvotec.msg.utils.Tools;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息数据仓库: the user's alarms in Room (writes on the disk thread) and the alarm and setting
 * reads from the server.
 */
public class MsgRepository {
    /**
     * The application context, so holding the repository does not hold an Activity.
     */
    private Context mContext;
    private User mUser;
    private AppExecutors mExecutors = new AppExecutors();
    private MutableLiveData<Boolean> mIsLoading = new MutableLiveData<>();
    private int mLoadingCount;
    /**
     * Each getter returns the same LiveData on every call, so observers from an earlier call also
     * receive later results.
     */
    private MutableLiveData<List<Alarm>> mAlarmList = new MutableLiveData<>();
    private MutableLiveData<List<MsgSetModel>> mMsgSetList = new MutableLiveData<>();
    private MutableLiveData<SettingModel> mWarnSetting = new MutableLiveData<>();
    private MutableLiveData<SettingModel> mDontDisturb = new MutableLiveData<>();
    private MutableLiveData<SettingModel> mWarnStyle = new MutableLiveData<>();

    public MsgRepository(Context context, User user) {
        mContext = context.getApplicationContext();
        mUser = user;
    }

    private AlarmDao alarmDao() {
        // Looked up on each use rather than cached, so it always goes through AlarmDatabase's
        // single current instance for this user id.
        return AlarmDatabase.getInstance(mContext, mUser.UserId).alarmDao();
    }

    public LiveData<List<Alarm>> queryAlarms() {
        // Room's LiveData runs the query off the main thread and emits again whenever tb_alarm
        // changes.
        return alarmDao().queryAlarmList();
    }

    public void insertAlarms(List<Alarm> alarms) {
        // Copied so changes the caller makes to its list after this returns do not reach the
        // queued write.
        final List<Alarm> copy = new ArrayList<>(alarms);
        // Room refuses database work on the main thread by default, so writes go to the disk
        // executor.
        mExecutors.diskIO().execute(() -> alarmDao().insertAlarms(copy));
    }

    public void insertAlarm(Alarm alarm) {
        mExecutors.diskIO().execute(() -> alarmDao().insertAlarm(alarm));
    }

    public void deleteAll(List<Alarm> alarms) {
        final List<Alarm> copy = new ArrayList<>(alarms);
        mExecutors.diskIO().execute(() -> alarmDao().deleteAll(copy));
    }

    public void updateAlarmRead(List<Alarm> alarms) {
        final List<Alarm> copy = new ArrayList<>(alarms);
        mExecutors.diskIO().execute(() -> alarmDao().updateAlarmRead(copy));
    }

    public void updateAlarmRead(Alarm alarm) {
        mExecutors.diskIO().execute(() -> alarmDao().updateAlarmRead(alarm));
    }

    public LiveData<Boolean> isLoading() {
        return mIsLoading;
    }

    /**
     * The user's alarms between the two times, newest first.
     */
    public LiveData<List<Alarm>> getAlarm(String startTime, String endTime, int pageIndex, int pageSize,
                                          String condition) {
        AlarmListRequest request = new AlarmListRequest();
        request.addParams("UserId", mUser.UserId);
        request.addParams("condition", condition);
        request.addParams("StartTime", startTime);
        request.addParams("EndTime", endTime);
        request.addParams("pageIndex", String.valueOf(pageIndex));
        request.addParams("pageSize", String.valueOf(pageSize));
        request.addParams("key", "YOUR_API_KEY");
        // A reply without Items becomes an empty list, so observers get no null list from a
        // successful reply.
        load(request, mAlarmList, (AlarmModel model) -> model.Items == null ? new ArrayList<>() : model.Items);
        return mAlarmList;
    }

    /** All alarm types. */
    public LiveData<List<MsgSetModel>> getMsgSetList() {
        load(settingParams(new MsgSetListRequest()), mMsgSetList, list -> list);
        return mMsgSetList;
    }

    /** The alarm types the user receives, a comma list of codes. */
    public LiveData<SettingModel> getWarnSetting() {
        load(settingParams(new SettingRequest()), mWarnSetting, model -> model);
        return mWarnSetting;
    }

    public LiveData<SettingModel> getDontDisturb() {
        load(settingParams(new DontDisturbRequest()), mDontDisturb, model -> model);
        return mDontDisturb;
    }

    public LiveData<SettingModel> getWarnStyle() {
        load(settingParams(new WarnStyleRequest()), mWarnStyle, model -> model);
        return mWarnStyle;
    }

    /**
     * Generic in R so the caller keeps the concrete request type and load can infer its result
     * type.
     */
    private <R extends NetRequest<?>> R settingParams(R request) {
        request.addParams("DeviceId", Tools.getMyUUID(mContext));
        request.addParams("UserId", mUser.UserId);
        request.addParams("key", "YOUR_API_KEY");
        return request;
    }

    private interface Convert<T, V> {
        V apply(T result);
    }

    /**
     * Runs the request and posts its converted result; a failure is only logged. Loading stays
     * true while any request runs.
     */
    @SuppressLint("CheckResult")
    private <T, V> void load(NetRequest<T> request, MutableLiveData<V> target, Convert<T, V> convert) {
        // LiveData.setValue works only on the main thread, so load must be called there. For
        // example, two calls raise the count to 2; the first reply lowers it to 1 and loading
        // stays true, and the second lowers it to 0 and loading turns false.
        mIsLoading.setValue(++mLoadingCount > 0);
        request.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    mIsLoading.setValue(--mLoadingCount > 0);
                    target.setValue(convert.apply(result));
                }, throwable -> {
                    // On failure target is left unchanged, so observers keep their previous value.
                    mIsLoading.setValue(--mLoadingCount > 0);
                    LogUtil.e(throwable.getMessage());
                });
    }
}
