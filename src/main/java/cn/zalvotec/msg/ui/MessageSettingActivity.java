/*
 * Runs a screen for editing message alert settings: which message types alert, a do-not-disturb
 * mode, and whether alerts play a sound or vibrate. The view model's LiveData observers load the
 * server values into fields and checkboxes, and keep copies of them in the fields ending in S as a
 * baseline. Checkbox clicks change only the in-memory fields. When the screen is closed, finish
 * compares the current values with that baseline. If anything differs, it offers to save, which
 * chains three POST requests (do-not-disturb, then alert style, then alert types), each started
 * only after the previous one succeeds, and closes the screen after the last.
 */
package cn.zalvotec.msg.ui;

import android.app.AlertDialog;
import android.app.Service;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.base.network.StringRequest;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.Md5Util;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.msg.R;
import cn.zalvotec.msg.adapter.MsgSetAdapter;
import cn.zalvotec.msg.data.MsgRepository;
import cn.zalvotec.msg.data.remote.model.MsgSetModel;
import cn.zalvotec.msg.data.remote.model.SettingModel;
import cn.zalvotec.msg.data.remote.request.SaveSettingModel;
import cn.zalvotec.msg.utils.Tools;
import cn.zalvotec.msg.viewmodel.MsgSetViewModel;

import com.billy.cc.core.component.CC;
import com.google.gson.Gson;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 消息设置界面
 */
public class MessageSettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private CheckBox mCbMiandarao;
    private CheckBox mCbMiandaraoNight;
    private CheckBox mCbSound;
    private CheckBox mCbVibrate;
    private View mRlMiandaraoNight;
    private View mTvMiandaraoNight;
    private MsgSetAdapter mMsgSetAdapter;
    /**
     * The adapter is built over this same list instance, so the list is filled in place and then
     * refreshed with notifyDataSetChanged rather than replaced.
     */
    private List<MsgSetModel> mMsgSetModelList = new ArrayList<>();
    /**
     * Each do-not-disturb value has six semicolon-separated slots of the form start-end,flag, and
     * unused slots are 00:00-00:00,00. CLOSE leaves every slot unused, OPEN fills only the first
     * slot with the whole day, and NIGHT fills two slots, 00:00-08:00 and 22:00-23:59.
     */
    public static final String VALUE_BODY_CLOSE = "00:00-00:00,00;00:00-00:00,00;00:00-00:00,00;00:00-00:00,00;00:00-00:00,00;00:00-00:00,00";
    public static final String VALUE_BODY_OPEN = "00:00-23:59,FF;00:00-00:00,00;00:00-00:00,00;00:00-00:00,00;00:00-00:00,00;00:00-00:00,00";
    public static final String VALUE_BODY_NIGHT = "00:00-08:00,FF;22:00-23:59,FF;00:00-00:00,00;00:00-00:00,00;00:00-00:00,00;00:00-00:00,00";
    /**
     * The do-not-disturb value as currently edited, which is compared with the loaded copy
     * DoNotDisturbSettingValueS and sent by saveDoNotDisturb.
     */
    private String DoNotDisturbSettingValue = "";
    /**
     * Sound and vibration flags are held as "1" or "0" so they can be joined as "sound,vibrate"
     * and compared with svSettingValueS.
     */
    private String soundSet = "1";
    private String vibrateSet = "1";
    Vibrator vibrator = null;
    /**
     * Loaded server values kept as the baseline for the change check in finish.
     */
    String settingValueS = "";
    String DoNotDisturbSettingValueS = "";
    String svSettingValueS = "";
    private User mUser;
    private MediaPlayer mMediaPlayer = null;
    private AudioManager mAudioManager;
    /**
     * Stream volume read before the preview is forced to maximum, so the completion listener can
     * restore it.
     */
    private int currentVol;
    private int maxVol;
    Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_setting);
        // The user is fetched through the component call before subscribeUI, because the
        // repository, the preference keys and every save request read its fields.
        mUser = (User) CC.obtainBuilder("component_user")
                .setActionName("user_get_user").build().call().getDataItem("user_key_user");
        initView();
        // Only click listeners are attached here, for the return row and the four checkboxes.
        addListener(R.id.rl_return, R.id.cb_miandarao,
                R.id.cb_miandarao_night, R.id.cb_sound, R.id.cb_vibrate);
        subscribeUI();
    }

    private void initView() {
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(R.string.msg_setting);
        findViewById(R.id.tv_clean_msg).setVisibility(View.GONE);

        RecyclerView rv_msg_set = findViewById(R.id.rv_msg_set);
        rv_msg_set.setLayoutManager(new LinearLayoutManager(this));
        mMsgSetAdapter = new MsgSetAdapter(this, mMsgSetModelList);
        rv_msg_set.setAdapter(mMsgSetAdapter);

        mTvMiandaraoNight = findViewById(R.id.tv_miandarao_night);
        mRlMiandaraoNight = findViewById(R.id.rl_miandarao_night);

        mCbMiandarao = findViewById(R.id.cb_miandarao);
        mCbMiandaraoNight = findViewById(R.id.cb_miandarao_night);
        mCbSound = findViewById(R.id.cb_sound);
        mCbVibrate = findViewById(R.id.cb_vibrate);
    }

    @Override
    public void addListener(@IdRes int... ids) {
        for (int id : ids
                ) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // A CheckBox has already toggled by the time its click listener runs, so isChecked gives
        // the new state.
        int id = v.getId();
        if (id == R.id.rl_return) {
            finish();
        } else if (id == R.id.cb_miandarao) {
            boolean checked = ((CheckBox) v).isChecked();
            mTvMiandaraoNight.setVisibility(checked ? View.VISIBLE : View.GONE);
            mRlMiandaraoNight.setVisibility(checked ? View.VISIBLE : View.GONE);
            // Turning the master switch on restores the mode chosen by the night checkbox, for
            // example NIGHT if it is still checked, and turning it off selects CLOSE whatever the
            // night box shows.
            DoNotDisturbSettingValue = checked ? (mCbMiandaraoNight.isChecked() ? VALUE_BODY_NIGHT : VALUE_BODY_OPEN) : VALUE_BODY_CLOSE;
        } else if (id == R.id.cb_miandarao_night) {
            boolean checked = ((CheckBox) v).isChecked();
            // The night box only chooses between night-only and all-day, so it never produces
            // CLOSE.
            DoNotDisturbSettingValue = checked ? VALUE_BODY_NIGHT : VALUE_BODY_OPEN;
        } else if (id == R.id.cb_vibrate) {
            boolean checked = ((CheckBox) v).isChecked();
            if (vibrator == null) {
                vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
            }
            if (checked){
                // With repeat index -1 the pattern plays once: wait 100 ms, vibrate 400 ms, pause
                // 100 ms, vibrate 400 ms, one second in total.
                long[] pattern = {100, 400, 100, 400}; // 停止 开启 停止 开启
                vibrator.vibrate(pattern, -1);
            }else {
                vibrator.cancel();
            }
            vibrateSet = checked?"1":"0";
        } else if (id == R.id.cb_sound) {
            boolean checked = ((CheckBox) v).isChecked();
            if (checked) {
                // Checking the box plays a preview of the notification sound, and unchecking it
                // only changes the flag.
                playAudio();
            }
            soundSet = checked?"1":"0";
        }
    }

    /**
     * Applies the same rules as onClick, but takes the new state from the callback argument
     * instead of reading the view.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        if (id == R.id.cb_miandarao) {
            mTvMiandaraoNight.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            mRlMiandaraoNight.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            DoNotDisturbSettingValue = isChecked ? (mCbMiandaraoNight.isChecked() ? VALUE_BODY_NIGHT : VALUE_BODY_OPEN) : VALUE_BODY_CLOSE;
        } else if (id == R.id.cb_miandarao_night) {
            DoNotDisturbSettingValue = isChecked ? VALUE_BODY_NIGHT : VALUE_BODY_OPEN;
        } else if (id == R.id.cb_vibrate) {
            if (vibrator == null) {
                vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
            }
            if (isChecked){
                long[] pattern = {100, 400, 100, 400}; // 停止 开启 停止 开启
                vibrator.vibrate(pattern, -1);
            }else {
                vibrator.cancel();
            }
            vibrateSet = isChecked?"1":"0";

        } else if (id == R.id.cb_sound) {
            if (isChecked) {
                playAudio();
            }
            soundSet = isChecked?"1":"0";
        }
    }

    private void subscribeUI() {

        // ViewModelProviders returns the same view model to this activity across configuration
        // changes, so the factory only takes effect on the first creation.
        MsgSetViewModel.Factory factory = new MsgSetViewModel.Factory(new MsgRepository(this, mUser));
        MsgSetViewModel msgSetViewModel = ViewModelProviders.of(this, factory).get(MsgSetViewModel.class);
        msgSetViewModel.getMsgSetList().observe(this, new Observer<List<MsgSetModel>>() {
            @Override
            public void onChanged(@Nullable List<MsgSetModel> msgSetModels) {
                // Entries with code qtgj are left out of the list, so they are never shown and
                // never included in a saved value.
                for (MsgSetModel msgSetModel :
                        msgSetModels) {
                    if (!msgSetModel.Code.equalsIgnoreCase("qtgj"))
                        mMsgSetModelList.add(msgSetModel);
                }
                // The list and the alert-type value can arrive in either order: hebing runs here
                // when the value has already been loaded (or is null), and otherwise the
                // warn-setting observer runs it once the value arrives.
                if (settingValueS == null || !settingValueS.isEmpty()) {
                    hebing();
                }
            }
        });
        msgSetViewModel.getWarnSetting().observe(this, new Observer<SettingModel>() {
            @Override
            public void onChanged(@Nullable SettingModel settingModel) {
                settingValueS = settingModel.SettingValue;
                // A trailing comma is added so the value matches the "code," format that hebing
                // searches and that finish builds, for example "a,b" becomes "a,b,".
                if (settingValueS != null && !settingValueS.endsWith(",")){
                    settingValueS+=",";
                }
                LogUtil.e("settingValueS "+settingValueS);
                // Merging waits until the list has arrived, and the list observer does the merge
                // in the other order.
                if (mMsgSetModelList.size() > 0) {
                    hebing();
                }
            }
        });
        msgSetViewModel.isLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                // The Boolean is unboxed, so a null emission would throw here.
                if (aBoolean) {
                    mLoadingDialog.show();
                } else {
                    mLoadingDialog.dismiss();
                }
            }
        });
        msgSetViewModel.getDontDisturb().observe(this, new Observer<SettingModel>() {
            @Override
            public void onChanged(@Nullable SettingModel dontDisturbModel) {
                // The current and baseline values start out equal, so finish sees no change until
                // the user edits something.
                DoNotDisturbSettingValue = dontDisturbModel.SettingValue;
                DoNotDisturbSettingValueS = dontDisturbModel.SettingValue;
                // The stored flag is true only for all-day mode, and night-only mode stores false.
                SPUtil.putBoolean(mUser.UserId + "do_not_disturb", VALUE_BODY_OPEN.equals(dontDisturbModel.SettingValue));
                // The switch matches the exact strings, and any other server value leaves the
                // checkboxes and rows unchanged. Calling setChecked from code does not fire the
                // click listener, so loading does not rewrite DoNotDisturbSettingValue through
                // onClick.
                switch (dontDisturbModel.SettingValue) {
                    case VALUE_BODY_CLOSE:
                        mCbMiandarao.setChecked(false);
                        mTvMiandaraoNight.setVisibility(View.GONE);
                        mRlMiandaraoNight.setVisibility(View.GONE);
                        break;
                    case VALUE_BODY_OPEN:
                        mCbMiandarao.setChecked(true);
                        mCbMiandaraoNight.setChecked(false);
                        mTvMiandaraoNight.setVisibility(View.VISIBLE);
                        mRlMiandaraoNight.setVisibility(View.VISIBLE);
                        break;
                    case VALUE_BODY_NIGHT:
                        mCbMiandarao.setChecked(true);
                        mCbMiandaraoNight.setChecked(true);
                        mTvMiandaraoNight.setVisibility(View.VISIBLE);
                        mRlMiandaraoNight.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        });
        msgSetViewModel.getWarnStyle().observe(this, new Observer<SettingModel>() {
            @Override
            public void onChanged(@Nullable SettingModel settingModel) {
                svSettingValueS = settingModel.SettingValue;
                // The value is "sound,vibrate", for example "1,0" checks sound and unchecks
                // vibration. A value with fewer than two fields throws on split[1].
                String[] split = settingModel.SettingValue.split(",");
                soundSet = split[0];
                vibrateSet = split[1];
                mCbSound.setChecked(split[0].equals("1"));
                mCbVibrate.setChecked(split[1].equals("1"));
                // Other receivers get the loaded alert style through this broadcast, just as
                // saveWarnStyle sends the new value after a save.
                Intent intent = new Intent("action_send_refresh_time");
                intent.putExtra("MSG_WARN_SET", settingModel.SettingValue);
                sendBroadcast(intent);
            }
        });
    }

    /**
     * Marks each entry open if its code appears as a whole item in settingValueS. Both sides are
     * wrapped in commas so only full codes match: with "ab,cd," the search text is ",ab,cd,", so
     * code "ab" matches but code "a" does not. If settingValueS is null, the IsOpen values stay as
     * they are and only the view is refreshed.
     */
    private void hebing() {
        if (settingValueS != null) {
            for (MsgSetModel msgSetModel : mMsgSetModelList
                    ) {
                msgSetModel.IsOpen = ("," + settingValueS).contains("," + msgSetModel.Code + ",") ? 1 : 0;
            }
        }
        mMsgSetAdapter.notifyDataSetChanged();
    }

    private void playAudio() {
        // A repeated tap while the preview is playing stops it and keeps the volumes saved by the
        // first tap. Reading them again here would save the forced maximum as the volume to
        // restore.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {// 正在播放铃声
            mMediaPlayer.stop();// 停止正在播放的铃声
            mMediaPlayer.reset(); // 重置到初始状态
        } else {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);// 设置声音控制器按键//控制播放声音的音量键
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);// 获得系统声音管理
            maxVol = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);//最大音量
            currentVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);//当前音量
        }
        // The music stream is set to its maximum so the preview can be heard at any current
        // volume, and the completion listener puts it back.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVol, AudioManager.FLAG_PLAY_SOUND);
        Uri realUri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION);
        if (realUri != null) {
            // The previous player is released before it is replaced so its resources are not held.
            if (mMediaPlayer != null) mMediaPlayer.release();
            mMediaPlayer = MediaPlayer.create(this, realUri);
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {//监听播放是否完成
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.stop();
                    mp.reset();
                    mp.release();
                    // The field is cleared so the next playAudio call takes the first-time branch
                    // and reads the volumes again.
                    mMediaPlayer = null;
                    if (mAudioManager != null) {
                        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVol, AudioManager.FLAG_PLAY_SOUND);
                    }
                }
            });
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
        }
    }

    @Override
    public void finish() {
        // The open codes are joined in list order, each followed by a comma, so the comparison
        // below is an exact string match: the same codes in another order count as a change.
        String msgSet = "";
        for (MsgSetModel msgSetModel : mMsgSetModelList
                ) {
            if (msgSetModel.IsOpen == 1)
                msgSet += msgSetModel.Code + ",";
        }
        // Closes right away only when the alert types, the do-not-disturb value and the
        // "sound,vibrate" pair all equal their loaded values. Otherwise it asks whether to save.
        if (msgSet.equals(settingValueS) && DoNotDisturbSettingValue.equals(DoNotDisturbSettingValueS) && svSettingValueS.equals((soundSet+","+vibrateSet)))
            super.finish();
        else
            new AlertDialog.Builder(this)
                    .setTitle(getS(R.string.save_set_tip))
                    .setPositiveButton(getS(R.string.save), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Saving starts the request chain, and the screen closes only when the
                            // last request succeeds.
                            saveDoNotDisturb();
                        }
                    })
                    .setNegativeButton(getS(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Calling the superclass finish skips this override, so the change
                            // check and dialog are not shown again.
                            MessageSettingActivity.super.finish();
                        }
                    }).show();
    }

    /**
     * First step of the save chain: it posts the do-not-disturb value and, on success, starts
     * saveWarnStyle.
     */
    private void saveDoNotDisturb() {
        StringRequest stringRequest = new StringRequest() {
            @Override
            public String getUrl() {
                return "api/UserDeviceSetting/PostDoNotDisturb";
            }

            @Override
            public int getHttpMethod() {
                return 1;
            }
        };

        SaveSettingModel saveSettingModel = new SaveSettingModel();
        saveSettingModel.account = mUser.Account;
        // The stored password is hashed with Md5Util before it is put in the request body, and
        // each of the three requests sends the same credentials.
        saveSettingModel.password = Md5Util.encode(mUser.password);
        // Each request also sends the device ID from Tools.getMyUUID.
        saveSettingModel.DeviceId = Tools.getMyUUID(this);
        saveSettingModel.settingValue = DoNotDisturbSettingValue;
        saveSettingModel.key = "YOUR_API_KEY";
        stringRequest.addJsonParam(gson.toJson(saveSettingModel));
        stringRequest.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                               @Override
                               public void accept(String data) throws Exception {

                                   // The response body is parsed as BaseModel, and IsSuccess
                                   // decides whether the chain continues.
                                   BaseModel baseModel = gson.fromJson(data, BaseModel.class);
                                   if (baseModel.IsSuccess) {
                                       // The local all-day flag is written only after the server
                                       // has accepted the new value.
                                       SPUtil.putBoolean(mUser.UserId + "do_not_disturb", VALUE_BODY_OPEN.equals(DoNotDisturbSettingValue));
                                       saveWarnStyle();
                                   } else {
                                       // A rejected request shows the server message and stops the
                                       // chain, and the screen stays open.
                                       ToastHelper.showToast("操作失败" + baseModel.Msg);
                                   }
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // A network or parsing error is logged and shown as a toast, and
                                // the chain stops without closing the screen.
                                LogUtil.e(throwable.getMessage());
                                ToastHelper.showToast("操作失败");
                            }
                        });
    }


    /**
     * Second step: it posts the "sound,vibrate" pair, broadcasts it on success, then starts
     * saveSetting.
     */
    private void saveWarnStyle() {
        StringRequest stringRequest = new StringRequest() {
            @Override
            public String getUrl() {
                return "api/UserDeviceSetting/PostWarnStyleSetting";
            }

            @Override
            public int getHttpMethod() {
                return 1;
            }
        };

        SaveSettingModel saveSettingModel = new SaveSettingModel();
        saveSettingModel.account = mUser.Account;
        saveSettingModel.password = Md5Util.encode(mUser.password);
        saveSettingModel.DeviceId = Tools.getMyUUID(this);
        // The pair is built the same way as in the finish check, for example "1,0".
        saveSettingModel.settingValue = soundSet + "," + vibrateSet;
        saveSettingModel.key = "YOUR_API_KEY";
        stringRequest.addJsonParam(gson.toJson(saveSettingModel));
        stringRequest.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                               @Override
                               public void accept(String data) throws Exception {

                                   BaseModel baseModel = gson.fromJson(data, BaseModel.class);
                                   if (baseModel.IsSuccess) {
                                       Intent intent = new Intent("action_send_refresh_time");
                                       intent.putExtra("MSG_WARN_SET", soundSet + "," + vibrateSet);
                                       sendBroadcast(intent);
                                       saveSetting();
                                   } else {
                                       ToastHelper.showToast("操作失败" + baseModel.Msg);
                                   }
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                LogUtil.e(throwable.getMessage());
                                ToastHelper.showToast("操作失败");
                            }
                        });
    }

    /**
     * Last step: it posts the open alert types, and on success it broadcasts them, stores them
     * locally and closes the screen.
     */
    private void saveSetting() {
        StringRequest stringRequest = new StringRequest() {
            @Override
            public String getUrl() {
                return "api/UserDeviceSetting/PostWarnSetting";
            }

            @Override
            public int getHttpMethod() {
                return 1;
            }
        };

        // The string is rebuilt from the list in the same order and format as in finish, for
        // example "ab,cd,".
        String msgSet = "";
        for (MsgSetModel msgSetModel : mMsgSetModelList
                ) {
            if (msgSetModel.IsOpen == 1)
                msgSet += msgSetModel.Code + ",";
        }
        // The value is copied into a final local because msgSet is reassigned and cannot be used
        // inside the anonymous consumer.
        final String savedMsgSet = msgSet;

        SaveSettingModel saveSettingModel = new SaveSettingModel();
        saveSettingModel.account = mUser.Account;
        saveSettingModel.password = Md5Util.encode(mUser.password);
        saveSettingModel.DeviceId = Tools.getMyUUID(this);
        saveSettingModel.settingValue = msgSet;
        saveSettingModel.key = "YOUR_API_KEY";
        stringRequest.addJsonParam(gson.toJson(saveSettingModel));
        stringRequest.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                               @Override
                               public void accept(String data) throws Exception {

                                   BaseModel baseModel = gson.fromJson(data, BaseModel.class);
                                   if (baseModel.IsSuccess) {
                                       ToastHelper.showToast("操作成功");
                                       Intent intent = new Intent("action_send_refresh_time");
                                       intent.putExtra("MSG_WARN_TYPE", savedMsgSet);
                                       sendBroadcast(intent);
                                       // The saved types are also stored in preferences under a
                                       // key built from the account name.
                                       SPUtil.putString("MSG_WARN_TYPE" + mUser.Account, savedMsgSet);
                                       // The superclass finish is called so the override does not
                                       // run the change check again.
                                       MessageSettingActivity.super.finish();
                                   } else {
                                       ToastHelper.showToast("操作失败，" + baseModel.Msg);
                                   }
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                LogUtil.e(throwable.getMessage());
                                ToastHelper.showToast("操作失败");
                            }
                        });
    }
}
