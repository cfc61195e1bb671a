/*
 * Shows the signed-in user's alarm messages from a local database, and fetches new alarms from the
 * network when a stored per-user new-alarm count is nonzero. onCreate gets the user through a
 * component call, and subscribeUI builds the repository and view model, loads the database list
 * and may start a network fetch. Fetched alarms are stored as unread, the first one's start time
 * is saved and broadcast, and the database is queried again, so mDataObserver refreshes the list.
 * mShowAlarmList is shared by the adapter, item clicks, clearing and read-marking. A registered
 * receiver reacts to new-alarm-count broadcasts by fetching (agent role) or reloading from the
 * database.
 */
package cn.zalvotec.msg.ui;

import android.app.AlertDialog;
import android.app.NotificationManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.msg.R;
import cn.zalvotec.msg.adapter.AlarmListAdapter;
import cn.zalvotec.msg.data.MsgRepository;
import cn.zalvotec.msg.data.local.entity.Alarm;
import cn.zalvotec.msg.utils.TimeUtil;
import cn.zalvotec.msg.viewmodel.MsgViewModel;
import cn.zalvotec.msg.widget.RefreshLayout;

import com.billy.cc.core.component.CC;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 消息列表界面
 */

public class MessageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the latest database result; item clicks index it by list position, so it must stay in
     * the same order as the adapter's data.
     */
    List<Alarm> mShowAlarmList = new ArrayList<>();
    User mUser;
    private AlarmListAdapter mAlarmListAdapter;
    private View mRlNullMsg;
    private RefreshLayout mSrlRefresh;
    private ListView mLvDetails;
    private MsgViewModel mMsgViewModel;
    /**
     * Day offset added to the current date when no refresh time has been saved, so the first fetch
     * starts one day back.
     */
    private static final int toOldDayCount = -1;// 之前的时间
    private MsgReceiver mMsgReceiver;
    private String mStartTime;
    private String mEndTime;
    private Observer<List<Alarm>> mNetObserver;
    private MsgRepository mMsgRepository;
    public static final String ALARM_KEY = "alarm_key";
    public static final int FINISH_NEXT_PAGE_REQUEST_CODE = 102;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        // Fetched synchronously before subscribeUI, because the repository and every preference
        // key use mUser.UserId.
        mUser = (User) CC.obtainBuilder("component_user").setActionName("user_get_user")
                .build().call().getDataItem("user_key_user");
        //初始化控件
        initView();
        // 设置点击监听
        addListener(R.id.rl_return, R.id.tv_clean_msg);
        // 监听内容
        subscribeUI();

        // Registered after subscribeUI so the receiver's calls find the repository and view model
        // already built; unregistered in onDestroy.
        mMsgReceiver = new MsgReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_send_agent_alarm_count");
        registerReceiver(mMsgReceiver, intentFilter);
    }

    private void initView() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(R.string.msg_center_text);

        mSrlRefresh = (RefreshLayout) findViewById(R.id.srf_refresh);
        mSrlRefresh.setColorSchemeResources(R.color.main_light_blue,
                R.color.refresh, R.color.main_light_blue,
                R.color.refresh);

        mLvDetails = (ListView) findViewById(R.id.lv_details);
        // 报警列表适配器
        mAlarmListAdapter = new AlarmListAdapter(this);
        mLvDetails.setAdapter(mAlarmListAdapter);

        mLvDetails.setOnItemClickListener(mOnItemClickListener);
        mRlNullMsg = findViewById(R.id.rl_null_msg);
    }

    /**
     * Must run after initView, since it sets listeners on mSrlRefresh.
     */
    @Override
    public void addListener(@IdRes int... idRes) {
        super.addListener(idRes);
        // For Loadmore
        mSrlRefresh.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Load-more only clears the loading indicator; nothing more is fetched.
                mSrlRefresh.setLoading(false);
            }
        });
        // For Refresh
        mSrlRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh only marks the shown alarms read; it starts no network request.
                setRead();
                mSrlRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * Replaces the shown list with each database result and shows the empty-message view when the
     * result has no alarms.
     */
    private Observer<List<Alarm>> mDataObserver = new Observer<List<Alarm>>() {
        @Override
        public void onChanged(@Nullable List<Alarm> alarmList) {
            mRlNullMsg.setVisibility(alarmList.size() > 0 ? View.GONE : View.VISIBLE);
            mShowAlarmList.clear();
            mShowAlarmList.addAll(alarmList);
            mAlarmListAdapter.setData(mShowAlarmList);
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_return) {
            finish();
        } else if (id == R.id.tv_clean_msg) {// 清空信息
            // With nothing shown, a toast appears and no dialog opens.
            if (mShowAlarmList.size() == 0) {
                ToastHelper.showToast(getS(R.string.message_null));
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.clearmessage));
            builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Deletes the shown alarms, cancels every notification and empties the adapter
                    // directly instead of waiting for the database observer.
                    mMsgRepository.deleteAll(mShowAlarmList);
                    NotificationManager notificationManager = (NotificationManager) MessageActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancelAll();
                    mAlarmListAdapter.setData(new ArrayList<Alarm>());
                    mRlNullMsg.setVisibility(View.VISIBLE);
                    dialog.dismiss();
                }
            }).setNegativeButton(getResources().getString(R.string.cancel), null).show();
        }
    }

    private void subscribeUI() {
        // 初始化本地数据库
        mMsgRepository = new MsgRepository(getApplicationContext(), mUser);
        // The same repository goes into the factory, so the view model and this screen write to
        // one store.
        MsgViewModel.Factory factory = new MsgViewModel.Factory(mMsgRepository);
        //构造网络请求和本地数据库交互类ViewModel
        mMsgViewModel = ViewModelProviders.of(this, factory).get(MsgViewModel.class);
        // The loading flag from the view model shows or hides the base class's loading dialog.
        mMsgViewModel.isLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                if (aBoolean) {
                    mLoadingDialog.show();
                } else {
                    mLoadingDialog.dismiss();
                }
            }
        });
        mNetObserver = new Observer<List<Alarm>>() {
            @Override
            public void onChanged(@Nullable List<Alarm> alarmList) {
                // An empty result skips storing, saving the refresh time and broadcasting.
                if (alarmList.size() == 0) {
                    return;
                }
                for (Alarm alarm : alarmList) {
                    // Every fetched alarm is stored as unread, whatever the server sent.
                    alarm.IsRead = false;
                }
                mMsgRepository.insertAlarms(alarmList);
                // Turns a start time with a 'T' separator into "yyyy-MM-dd HH:mm:ss" by replacing
                // the T with a space and keeping the first 19 characters; a shorter value makes
                // substring throw.
                String startTime = alarmList.get(0).StartTime.replace("T", " ").substring(0, 19);
                long requestStartTime = convertTimeToLong(startTime);

                // resetTimeGetNetData starts the next request one second after this saved value; a
                // failed parse stores 0, which it treats as no saved time.
                SPUtil.putLong(mUser.UserId + "refresh_start_time", requestStartTime);
                LogUtil.e("发送刷新时间广播：" + startTime);
                Intent intent = new Intent("action_send_refresh_time");
                intent.putExtra("refresh_start_time", requestStartTime);
                sendBroadcast(intent);
                // Queries again so mDataObserver shows the newly inserted alarms.
                getDataFromDB();
            }
        };

        getDataFromDB();
        resetTimeGetNetData();
    }

    private void getDataFromDB() {
        if (mMsgRepository != null) {
            mMsgRepository.queryAlarms().observe(this, mDataObserver);
        }
    }

    /**
     * Sets IsRead on the shown unread alarms in memory and persists only those; if all were
     * already read, nothing is written.
     */
    public void setRead() {
        List<Alarm> temp = new ArrayList<>();
        for (Alarm alarm :
                mShowAlarmList) {
            if (!alarm.IsRead) {
                alarm.IsRead = true;
                temp.add(alarm);
            }
        }
        if (mMsgRepository != null && temp.size() > 0) {
            mMsgRepository.updateAlarmRead(temp);
        }
    }

    public void resetTimeGetNetData() {
        // 当设备报警且后台接收到报警数目的广播重置时间重新获取网络数据
        int currentReceiveAlarmCount = SPUtil.getInt(mUser.UserId + "new_alarm_countlunxun", 0);
        if (currentReceiveAlarmCount != 0) {
            // 重置报警数
            SPUtil.putInt(mUser.UserId + "new_alarm_countlunxun", 0);
            // 取消所有通知
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
            // Adds one second to the saved time, for example 5000 becomes 6000; a sum of exactly
            // 1000 means nothing was saved, so one day before now is used instead.
            long requestStartTime = SPUtil.getLong(mUser.UserId + "refresh_start_time", 0L) + 1000;
            if (requestStartTime == 1000) {
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DAY_OF_YEAR, toOldDayCount);
                requestStartTime = c.getTimeInMillis();
            }
            mStartTime = TimeUtil.getStringFromLong(requestStartTime);
            long currentTime = System.currentTimeMillis();
            mEndTime = TimeUtil.getStringFromLong(currentTime);
            // The alarm-type filter is keyed by account, with an empty string when none is saved.
            String condition = SPUtil.getString("MSG_WARN_TYPE" + mUser.Account, "");
            // Results arrive in mNetObserver, which stores them and reloads the list.
            mMsgViewModel.getAlarm(mStartTime, mEndTime, 1, 500, condition).observe(this, mNetObserver);
        }
    }

    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes mShowAlarmList, which is the list handed to the adapter, so the
            // rows match.
            Alarm alarm = mShowAlarmList.get(position);
            // Marked read in memory and in the database, and redrawn before the detail screen
            // opens.
            alarm.IsRead = true;
            mMsgRepository.updateAlarmRead(alarm);
            mAlarmListAdapter.notifyDataSetChanged();
            Intent intent = new Intent(MessageActivity.this, MessageInfoActivity.class);
            intent.putExtra(ALARM_KEY, alarm);

            // The request code lets onActivityResult close this screen as well when the detail
            // screen returns RESULT_OK.
            startActivityForResult(intent, FINISH_NEXT_PAGE_REQUEST_CODE);
        }
    };

    /**
     * 格式化时间 字符串转时间戳，解析失败返回0
     */
    public static Long convertTimeToLong(String time) {
        // Parses in the default time zone, for example "2000-01-01 10:00:00"; any exception,
        // including null input or a bad format, returns 0L.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return sdf.parse(time).getTime();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0L;
    }

    public class MsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int currentReceiveAlarmCount = intent.getIntExtra("new_alarm_count", 0);
            // Counts of zero or less, and broadcasts without the extra, are ignored.
            if (currentReceiveAlarmCount > 0) {
                // Agent users get the count stored so resetTimeGetNetData sees it as nonzero and
                // fetches; other roles only reload from the database.
                if ("agent".equalsIgnoreCase(mUser.Role)) {
                    SPUtil.putInt(mUser.UserId + "new_alarm_countlunxun", currentReceiveAlarmCount);
                    resetTimeGetNetData();
                } else {
                    getDataFromDB();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK comes from the detail screen's right header button.
        if (requestCode == FINISH_NEXT_PAGE_REQUEST_CODE && resultCode == RESULT_OK) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        // Redraws on return so IsRead changes made on this screen show.
        if (mAlarmListAdapter != null) {
            mAlarmListAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (mMsgReceiver != null)
            unregisterReceiver(mMsgReceiver);
        // Marks every shown alarm read as the screen closes.
        setRead();
        super.onDestroy();
    }
}
