package cn.zalvotec.msg.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.base.network.StringRequest;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.Md5Util;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.msg.data.MsgRepository;
import cn.zalvotec.msg.data.local.entity.Alarm;
import cn.zalvotec.msg.utils.Tools;

import com.billy.cc.core.component.CC;
import com.google.gson.Gson;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Push SDK callbacks. Pass-through payloads become stored alarms, and a new client id is bound to
 * the logged-in user on the server.
 */
public class GeTuiReceiveIntentService extends GTIntentService {

     private Gson  gson = new Gson();
     private boolean bindOnce = true;

     @Override
     public void onReceiveServicePid(Context context, int pid) {

     }

     @Override
     public void onCreate() {
          super.onCreate();
     }

     /**
      * 此方法用于接收服务器推送的透传消息
      */
     @Override
     public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
          User user = (User) CC.obtainBuilder("component_user")
                  .setActionName("user_get_user").build().call().getDataItem("user_key_user");
          if (user != null) {
               // The per-user counter rises for every payload, before the alarm's owner is
               // checked.
               int newAlarmCount = SPUtil.getInt(user.UserId + "new_alarm_countlunxun", 0);
               newAlarmCount++;
               SPUtil.putInt(user.UserId + "new_alarm_countlunxun", newAlarmCount);
               newAlarmCount = SPUtil.getInt(user.UserId + "new_alarm_countlunxun", 0);
               // The payload bytes are decoded with the platform default charset.
               String json = new String(msg.getPayload());
               Alarm alarm = gson.fromJson(json, Alarm.class);
               // Alarm.UserId is an int, so it is compared as text against the string UserId.
               if (user.UserId.equalsIgnoreCase("" + alarm.UserId)) {
                    Intent intent = new Intent("action_send_agent_alarm_count");
                    intent.putExtra("new_alarm_count", newAlarmCount);
                    sendBroadcast(intent);
                    // Pushed alarms are always stored as unread, whatever the payload says.
                    alarm.IsRead = false;
                    MsgRepository msgRepository = new MsgRepository(context, user);
                    msgRepository.insertAlarm(alarm);
               }
          }
     }

     /**
      * 接收 cid
      */
     @Override
     public void onReceiveClientId(Context context, String clientid) {
          LogUtil.e("onReceiveClientId -> " + "clientid = " + clientid);
          bind(clientid, "");
     }

     @SuppressLint("CheckResult")
     private void bind(final String clientid, String pushToken) {
          final User user = (User) CC.obtainBuilder("component_user")
                  .setActionName("user_get_user")
                  .build()
                  .call()
                  .getDataItem("user_key_user");
          if (user != null) {
               StringRequest stringRequest = new StringRequest() {
                    @Override
                    public String getUrl() {
                         return "api/auth/GetBindGetuiInfo";
                    }
               };

               String currentVersion = null;
               try {
                    // Stays null if the package lookup fails, and is then sent as null.
                    currentVersion = URLEncoder.encode(Tools.getCurrentVersion(getApplicationContext()));
               } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
               }
               String getuiAppId = null;
               try {
                    ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                    getuiAppId = appInfo.metaData.getString("GETUI_APP_ID");
               } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
               }
               // Used when the GETUI_APP_ID meta-data entry is absent.
               if (getuiAppId == null) {
                    getuiAppId = "YOUR_GETUI_APP_ID";
               }
               Map<String, String> params = new HashMap<>();
               params.put("UserId", user.UserId);
               params.put("deviceId", Tools.getMyUUID(getApplicationContext()));
               params.put("deviceType", "1");
               params.put("AppId", getuiAppId);
               params.put("clientID", clientid);
               params.put("appVer", currentVersion);
               params.put("pushToken", pushToken);
               params.put("sysId", Tools.getSysId(getApplicationContext()));
               params.put("Account", user.Account);
               // The password is sent as an MD5 digest of the stored value and is excluded from
               // the log loop below.
               params.put("password", Md5Util.encode(user.password));
               for (Map.Entry<String, String> entry : params.entrySet()) {
                    // 不输出密码
                    if ("password".equals(entry.getKey())) {
                         continue;
                    }
                    LogUtil.e(entry.getKey() + ":" + entry.getValue());
               }
               stringRequest.addParams(params);
               // The reply is handled on the main thread.
               stringRequest.request().subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                         BaseModel baseModel = gson.fromJson(s, BaseModel.class);
                         // bindOnce allows a single retry per service instance. Later failures do
                         // nothing. On success the client id is saved under one shared key, not
                         // per user.
                         if (!baseModel.IsSuccess && bindOnce) {
                              bindOnce = false;
                              bind(clientid, "");
                              LogUtil.e("绑定失败" + clientid);
                         } else if (baseModel.IsSuccess) {
                              LogUtil.e("绑定成功" + clientid);
                              SPUtil.putString("clientID", clientid);
                         }
                    }
               });
          }
     }

     /**
      * 接收 cid 在线状态
      */
     @Override
     public void onReceiveOnlineState(Context context, boolean online) {

     }

     /**
      * cmd 命令处理
      */
     @Override
     public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
     }


     /**
      * 通知到达
      */
     @Override
     public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {

     }

     /**
      * 通知点击
      */
     @Override
     public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {

     }
}
