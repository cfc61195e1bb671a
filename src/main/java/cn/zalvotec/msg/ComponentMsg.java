/*
 * Registers the message module with the CC component bus and serves three actions: opening the
 * message list, opening message settings, and starting the message service for a logged-in user.
 * Starting the service first fetches the user's warning setting asynchronously and stores it in
 * SPUtil, then restarts AlarmPollingService. A static helper initialises the push SDK, or asks for
 * permissions first when the caller is an Activity.
 */
package cn.zalvotec.msg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.msg.data.remote.SettingRequest;
import cn.zalvotec.msg.data.remote.model.SettingModel;
import cn.zalvotec.msg.service.AlarmPollingService;
import cn.zalvotec.msg.service.GeTuiPushService;
import cn.zalvotec.msg.service.GeTuiReceiveIntentService;
import cn.zalvotec.msg.ui.MessageActivity;
import cn.zalvotec.msg.ui.MessageSettingActivity;
import cn.zalvotec.msg.utils.Tools;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.igexin.sdk.PushManager;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class ComponentMsg implements IComponent {
    @Override
    public String getName() {
        return "component_msg";
    }

    @Override
    public boolean onCall(CC cc) {
        Context context = cc.getContext();
        // Unknown action names fall through without doing anything, but they still get a success
        // result below.
        switch (cc.getActionName()) {
            case "msg_open_message":
                Intent intentMsg = new Intent(context, MessageActivity.class);
                // A non-Activity context, such as the application context, has no task of its own
                // to start an activity in, so NEW_TASK is added.
                if (!(context instanceof Activity)) {
                    intentMsg.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intentMsg);
                break;
            case "msg_open_message_setting":
                Intent intentMsgSet = new Intent(context, MessageSettingActivity.class);
                if (!(context instanceof Activity)) {
                    intentMsgSet.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intentMsgSet);
                break;
            case "msg_start_msg_service":
                // The caller must pass the User under "user_key_user"; when it is missing, neither
                // the setting fetch nor the service start happens.
                User user = (User) cc.getParamItem("user_key_user");
                if (user != null) {
                    LogUtil.e("myUUID " + Tools.getMyUUID(context));
                    getMsgSetting(context, user);
                    // Stopping before starting restarts the polling service, so it picks up the
                    // new user instead of carrying on with an old run.
                    serviceIntent = new Intent(context, AlarmPollingService.class);
                    context.stopService(serviceIntent);
                    context.startService(serviceIntent);
                }
                break;
        }
        // The result is sent before onCall returns, for every action, including ones that did
        // nothing.
        CC.sendCCResult(cc.getCallId(), CCResult.success());

        return false;
    }

    @SuppressLint("CheckResult")
    private void getMsgSetting(Context context, User user) {

        SettingRequest settingRequest = new SettingRequest() {

            @Override
            public String getUrl() {
                return "api/UserDeviceSetting/getWarnSetting";
            }
        };
        settingRequest.addParams("DeviceId", Tools.getMyUUID(context));
        settingRequest.addParams("UserId", user.UserId);
        settingRequest.addParams("key", "YOUR_API_KEY");
        // Network work runs on the computation scheduler, and the callbacks run on the main
        // thread.
        settingRequest.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SettingModel>() {
                               @Override
                               public void accept(SettingModel settingModel) throws Exception {
                                   // The key carries the account as a suffix, so each account on
                                   // the device keeps its own warning type.
                                   SPUtil.putString("MSG_WARN_TYPE" + user.Account, settingModel.SettingValue);
                               }
                           }, new Consumer<Throwable>() {
                               @Override
                               public void accept(Throwable throwable) throws Exception {
                                   // Failures are only logged, and the previously stored value
                                   // stays.
                                   LogUtil.e(throwable.getMessage());
                               }
                           }
                );

    }

    /**
     * Request code handed to requestPermissions; nothing here reads the grant result.
     */
    private static final int REQUEST_PERMISSION = 0;
    /**
     * Holds the intent from the last service restart; it is assigned only in the start-service
     * action.
     */
    Intent serviceIntent;
    public static void initGeTuiPushService(Context context) {
        PackageManager pkgManager = context.getPackageManager();
        boolean sdCardWritePermission = pkgManager.checkPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        boolean phoneStatePermission = pkgManager.checkPermission(android.Manifest.permission.READ_PHONE_STATE, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        boolean isActivity = Activity.class.isAssignableFrom(context.getClass());
        // Because && binds tighter than ||, this reads ((SDK>=23 && no storage write) || no phone
        // state) && isActivity. With phone state missing on SDK 22, permission is requested; with
        // only storage missing on SDK 22, the SDK initialises. A non-Activity context always
        // initialises.
        if ((Build.VERSION.SDK_INT >= 23 && !sdCardWritePermission || !phoneStatePermission) && isActivity) {
            // 请求权限
            requestPermission((Activity) context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_PHONE_STATE);
        } else {
            // SDK初始化
            PushManager.getInstance().initialize(context.getApplicationContext(),
                    GeTuiPushService.class);
        }
        // Runs on both branches, so the receive service is registered even when initialisation
        // waits for permissions.
        PushManager.getInstance().registerPushIntentService(context.getApplicationContext(),
                GeTuiReceiveIntentService.class);
    }
    public static void requestPermission(Activity requestActivity, @NonNull String... permissions) {
        ActivityCompat.requestPermissions(requestActivity, permissions, REQUEST_PERMISSION);
    }


}
