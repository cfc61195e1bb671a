/*
 * Runs a background loop that, every 30 seconds while a user can be obtained, asks the server how
 * many new alarms fall between a stored start time and now, filtered by the saved alarm-type
 * condition. A positive count is broadcast, shown as a notification that follows the per-user
 * do-not-disturb, sound and vibration settings, and announced once by a toast on the main thread.
 * The nested receiver writes a new start time, sound and vibration flags and a type condition into
 * SPUtil, and the next pass of the loop reads them. onDestroy unregisters the receiver and ends
 * the loop.
 */
package cn.zalvotec.msg.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import androidx.core.app.NotificationCompat;

import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.network.StringRequest;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.msg.R;
import cn.zalvotec.msg.ui.MessageActivity;
import cn.zalvotec.msg.utils.TimeUtil;

import com.billy.cc.core.component.CC;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 定时监听服务
 */
public class AlarmPollingService extends IntentService {

    //默认监听的天数
    private static final int toOldDayCount = -1;
    /**
     * Re-fetched on each loop pass; the receiver reads it too, from the main thread.
     */
    private User mUser;
    //重置时间的广播
    private RefreshTimeReceiver mRefreshTimeReceiver;
    /**
     * Cleared in onDestroy; the loop checks it only after each 30-second wait, so one more pass
     * can still start.
     */
    private boolean isRunning = true;
    /**
     * Starts true and is never set back, so the toast appears at most once per service instance.
     */
    private boolean isNotice = true;
    /**
     * Created when the service is constructed, so posted runnables run on that thread rather than
     * the IntentService worker.
     */
    Handler mHandler = new Handler();

    public AlarmPollingService() {
        super("AlarmPollingService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered before any intent is handled, so settings broadcasts are stored while the
        // loop runs.
        mRefreshTimeReceiver = new RefreshTimeReceiver();
        IntentFilter filter = new IntentFilter("action_send_refresh_time");
        registerReceiver(mRefreshTimeReceiver, filter);
    }

    @SuppressLint("CheckResult")
    @Override
    protected void onHandleIntent(Intent intent) {
        // Blocks the worker thread for the life of the loop, so further intents sent to this
        // service queue behind it.
        while (isRunning) {
            // A missing user ends the loop by returning from onHandleIntent.
            mUser = (User) CC.obtainBuilder("component_user")
                    .setActionName("user_get_user")
                    .build()
                    .call()
                    .getDataItem("user_key_user");
            if (mUser == null) {
                return;
            }
            StringRequest alarmCountRequest = new StringRequest() {
                @Override
                public String getUrl() {
                    return "api/TerAlarm/GetNewCountByUserId";
                }
            };
            //起始开始的时间，默认为当前的时间往前推一天
            long newMsgStartTime = SPUtil.getLong(mUser.UserId + "refresh_start_time", 0) + 1000;
            // 1000 means nothing was stored (0 + 1000), so the window falls back to now minus one
            // day; a stored value of T instead gives a start one second after T.
            if (newMsgStartTime == 1000) {
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DAY_OF_YEAR, toOldDayCount);
                newMsgStartTime = calendar.getTimeInMillis();
            }
            //只查询规定的告警类型
            String condition = SPUtil.getString("MSG_WARN_TYPE" + mUser.Account, "");
            String startTime = TimeUtil.getStringFromLong(newMsgStartTime);
            String endTime = TimeUtil.getStringFromLong(System.currentTimeMillis());
            Map<String, String> params = new HashMap<>();
            params.put("UserId", mUser.UserId);
            params.put("condition", condition);
            //随机复杂的秘钥
            params.put("key", "YOUR_API_KEY");
            params.put("StartTime", startTime);
            params.put("EndTime", endTime);
            alarmCountRequest.addParams(params);
            // The subscription is not awaited: the loop goes straight to its wait, and a slow
            // reply can overlap the next request.
            alarmCountRequest.request().subscribeOn(Schedulers.computation()).subscribe(new Consumer<String>() {
                @Override
                public void accept(String s) throws Exception {
                    // Only a reply made entirely of digits counts: "12" broadcasts and notifies,
                    // "0" does nothing, and "" or "-3" is ignored.
                    if (s != null && isNumeric(s)) {
                        if (Integer.valueOf(s) > 0) {
                            int alarmCount = Integer.valueOf(s);
                            Intent intent = new Intent("action_send_agent_alarm_count");
                            intent.putExtra("new_alarm_count", alarmCount);
                            sendBroadcast(intent);
                            //发送通知提示有新消息
                            String haveNewMessage = getResources().getString(R.string.have_duoshao_alert_msg);
                            String msg = String.format(haveNewMessage, alarmCount);
                            showNotification(msg, AlarmPollingService.this, mUser.UserId);
                            // Toasts must be shown from the handler's thread, not the computation
                            // thread that delivers the reply.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (isNotice) {
                                        ToastHelper.showToast(getResources().getString(R.string.newmessage));
                                        isNotice = false;
                                    }
                                }
                            });
                        }
                    }
                }
            });
            try {
                synchronized (this) {
                    // This class never calls notify, so the wait acts as a 30-second sleep between
                    // polls.
                    wait(30000L);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 判断字符串是否数字
     */
    public boolean isNumeric(String str) {
        // matches() needs the whole string to be one or more ASCII digits, so an empty string
        // returns false.
        Pattern pattern = Pattern.compile("[0-9]+");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }

    private void showNotification(String title, Context context, String UserID) {

        //提管理员提示消息
        boolean doNotDisturb = SPUtil.getBoolean(UserID + "do_not_disturb", false);// 勿扰模式
        // With do-not-disturb on, nothing is shown, though the count broadcast and toast still
        // happen in the caller.
        if (doNotDisturb) return;

        // With no stored value, sound and vibration default to on for any role except "agent"
        // (case-insensitive), and to off for agents.
        boolean soundToggle = SPUtil.getBoolean(UserID + "sound_toggle", !"agent".equalsIgnoreCase(mUser.Role));// 声音开关
        boolean vibrationSwitches = SPUtil.getBoolean(UserID + "vibration_switches", !"agent".equalsIgnoreCase(mUser.Role));// 震动开关

        long[] vibrate = {400, 100, 400};
        // A single zero entry replaces the 400/100/400 pattern when vibration is off.
        if (!vibrationSwitches) vibrate = new long[]{0};

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        //注意，每个 channel 对应一个 id ，不同 channel 不要传相同的 id ，会不生效的
        String channelId = context.getResources().getString(R.string.app_name) + (soundToggle ? 1 : 0) + (vibrationSwitches ? 1 : 0);
        //id 长度最大 40，超过40字符会被截取
        String channelName = context.getResources().getString(R.string.onlinemsg);
        //name 长度最大 30，超过30字符会被截取。
        int importance = NotificationManager.IMPORTANCE_HIGH;
        //notification 优先级，从最小 IMPORTANCE_NONE ‘静止（不会显示）——IMPORTANCE_NONE才可以关闭弹出 ’ ，到最大 IMPORTANCE_HIGH ‘紧急（发出声音，弹出提示）’ 。
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            channel.enableLights(true);
            //设置提示灯颜色，注意，是 int
            channel.setLightColor(Color.GREEN);
            //是否在桌面 icon 右上角展示小红点
            channel.setShowBadge(true);
            //设置震动模式，注意，是 long[]
            channel.setVibrationPattern(vibrate);
            //设置震动模式会打开震动，所以震动开关在其后设置
            channel.enableVibration(vibrationSwitches);
            if (!soundToggle) channel.setSound(null, null);
            //重建的 channel 会恢复删除前的设置，所以每种声音/震动设置各用一个 channel id
            notificationManager.deleteNotificationChannel(channelId);
            notificationManager.createNotificationChannel(channel);
        }
        //Notification 提示
        NotificationCompat.Builder builder;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // The pre-O builder takes no channel, so sound and vibration come from the
            // notification's own settings instead.
            builder = new NotificationCompat.Builder(context, channelId);
        } else {
            builder = new NotificationCompat.Builder(context);
        }
        final Intent notificationIntent = new Intent(context.getApplicationContext(), MessageActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras each time.
        final PendingIntent contentIntent = PendingIntent.getActivity(context.getApplicationContext(), 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = builder.setTicker(context.getString(R.string.jiankong))
                .setContentTitle(channelName)
                .setContentText(title)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(contentIntent)
                .setAutoCancel(true).setVibrate(vibrate)
                .setLights(Color.BLUE, 5000, 2000)
                .build();
        //需要使用系统提示音作为提示音时
        if (soundToggle) notification.defaults = Notification.DEFAULT_SOUND;
        //渠道 ID+通知的 id=唯一标识，当这两个都相同的时候，后来的就会覆盖前面的。
        notificationManager.notify(1, notification);
    }

    @Override
    public void onDestroy() {
        if (mRefreshTimeReceiver != null) {
            unregisterReceiver(mRefreshTimeReceiver);
        }
        // Set after unregistering; the worker thread sees it only when its current wait ends.
        isRunning = false;
        super.onDestroy();
    }

    /**
     * 接收重置定时器的时间起点
     */
    public class RefreshTimeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // An absent extra gives 0, which leaves the stored start time unchanged.
            long refreshStartTime = intent.getLongExtra("refresh_start_time", 0);
            LogUtil.e("接收刷新时间广播" + refreshStartTime);
            if (refreshStartTime != 0) {
                SPUtil.putLong(mUser.UserId + "refresh_start_time", refreshStartTime);
            }
            String msgWarnSet = intent.getStringExtra("MSG_WARN_SET");
            if (msgWarnSet != null) {
                // Expects at least two comma-separated values, for example "1,0" for sound on and
                // vibration off; any value other than "1" means off.
                String[] split = msgWarnSet.split(",");
                SPUtil.putBoolean(mUser.UserId + "sound_toggle", split[0].equals("1"));
                SPUtil.putBoolean(mUser.UserId + "vibration_switches", split[1].equals("1"));
            }
            String msgWarnType = intent.getStringExtra("MSG_WARN_TYPE");
            if (msgWarnType != null) {
                // Stored under the Account-based key that the polling loop reads at the next pass.
                SPUtil.putString("MSG_WARN_TYPE" + mUser.Account, msgWarnType);
            }
        }
    }
}
