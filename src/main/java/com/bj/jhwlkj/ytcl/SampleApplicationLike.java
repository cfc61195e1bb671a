/*
 * Application delegate run by Tinker, named in BaseApp, that sets up the app's shared services at
 * startup. onBaseContextAttached installs MultiDex before anything else. onCreate then initializes
 * logging, toasts, preferences and networking with BASE_URL, enables CC component debugging,
 * starts analytics and registers a patch result callback. It also applies a patch file if one sits
 * in external storage, and finally asks the update component to check for updates. The patch
 * callback reports each result to a server through a request prepared in initTinker.
 */
package com.bj.jhwlkj.ytcl;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import androidx.multidex.MultiDex;
import android.util.Log;

import cn.zalvotec.base.network.FileUpload;
import cn.zalvotec.base.network.RequestT;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.tinker.TinkerManager;
import cn.zalvotec.tinker.remote.PutPatchLogRequest;
import cn.zalvotec.tinker.service.ResultCallBack;
import cn.zalvotec.tinker.util.SystemUtil;

import com.billy.cc.core.component.CC;
import com.tencent.tinker.entry.DefaultApplicationLike;
import com.tencent.tinker.lib.service.PatchResult;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class SampleApplicationLike extends DefaultApplicationLike {

    // The server address comes from the "tracker.base.url" setting where one is given.
    String BASE_URL = System.getProperty("tracker.base.url", "http://app.tracker.example:81/");

    public SampleApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        LogUtil.setDebugMode(false);
        LogUtil.setContext(getApplication().getApplicationContext());
        ToastHelper.init(getApplication().getApplicationContext());
        SPUtil.init(getApplication().getApplicationContext());
        // RequestT and FileUpload both take the same BASE_URL, so one setting moves all requests.
        RequestT.init(BASE_URL, getApplication().getApplicationContext());
        FileUpload.BASE_URL = BASE_URL;

        CC.enableVerboseLog(true);
        CC.enableDebug(true);
        UMConfigure.init(getApplication().getApplicationContext(), UMConfigure.DEVICE_TYPE_PHONE, "");
        MobclickAgent.setScenarioType(getApplication().getApplicationContext(), MobclickAgent.EScenarioType.E_UM_NORMAL);
        // 初始化Tinker
        initTinker();

        // Applies a patch only if patch_signed.apk exists at the external storage root; the file
        // is neither removed nor checked here.
        File file = new File(Environment.getExternalStorageDirectory(), "patch_signed.apk");
        if (file.exists()) {
            TinkerInstaller.onReceiveUpgradePatch(getApplication().getApplicationContext(), file.getAbsolutePath());
        }
        // Sent last, with update_key_auto_check set, through the CC component framework rather
        // than a direct class reference.
        CC.obtainBuilder("component_update")
                .setActionName("update_check_and_update")
                .addParam("update_key_auto_check", true)
                .build().call();
    }

    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        // MultiDex must be installed here, before onCreate, so classes in secondary dex files can
        // load.
        MultiDex.install(base);
    }

    private void initTinker() {

        // Stays 1.0.0 only if the package lookup throws NameNotFoundException.
        String version = "1.0.0";
        try {
            version = getApplication().getPackageManager().getPackageInfo(getApplication().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        final String TAG = "系统参数：";
        Log.e(TAG, "手机厂商：" + SystemUtil.getDeviceBrand());
        Log.e(TAG, "手机型号：" + SystemUtil.getSystemModel());
        Log.e(TAG, "手机当前系统语言：" + SystemUtil.getSystemLanguage());
        Log.e(TAG, "Android系统版本号：" + SystemUtil.getSystemVersion());
        // Built once with device details; the callback below adds result fields to this same
        // object each time it fires.
        PutPatchLogRequest putPatchLogRequest = new PutPatchLogRequest();
        putPatchLogRequest.addParams("AppVer", version);
        putPatchLogRequest.addParams("PhoneOS", SystemUtil.getSystemVersion());
        putPatchLogRequest.addParams("PhoneModel", SystemUtil.getDeviceBrand() + SystemUtil.getSystemModel());
        putPatchLogRequest.addParams("DeviceId", "");

        TinkerManager.init(this).setPatchResultCallback(new ResultCallBack() {
            @SuppressLint("CheckResult")
            @Override
            public void onPatchResult(PatchResult patchResult) {
                LogUtil.e("补丁下发结果 " + patchResult.isSuccess + ":用时 " + patchResult.costTime);
                // ResultCode is 1 on success and 0 otherwise; PatchVer comes from the
                // patch_version_server preference, with the default given here when it is unset.
                putPatchLogRequest.addParams("ResultCode", patchResult.isSuccess ? "1" : "0");
                String patch_version_server = SPUtil.getString("patch_version_server", "");
                putPatchLogRequest.addParams("PatchVer", patch_version_server);
                // Sent on the computation scheduler; the reply and any error are only logged, so a
                // failed report does not affect patching.
                putPatchLogRequest.request().subscribeOn(Schedulers.computation()).subscribe(baseModel -> LogUtil.e(baseModel.toString()), throwable -> {
                    LogUtil.e(throwable.getMessage());
                });
            }
        });
    }
}
