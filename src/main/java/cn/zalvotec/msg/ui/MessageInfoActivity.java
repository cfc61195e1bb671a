/*
 * Shows one alarm passed in by MessageActivity: its name, time and content fields, a map fragment
 * from the map component, and an address looked up asynchronously from the device component. The
 * right header button returns RESULT_OK, which makes MessageActivity finish too.
 */
package cn.zalvotec.msg.ui;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.msg.R;
import cn.zalvotec.msg.data.local.entity.Alarm;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponentCallback;

/**
 * 消息详情界面
 */

public class MessageInfoActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTvTerName;
    private TextView mTvAlertTime;
    private TextView mTvAlertContent;
    private TextView mTvAlertAddress;
    private Alarm mAlarm;
    private Fragment mMapFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_info);
        // Read before the other calls in onCreate, because each of them dereferences mAlarm.
        mAlarm = (Alarm) getIntent().getSerializableExtra(MessageActivity.ALARM_KEY);
        /** 初始化控件 */
        initView();
        getMapFragment();
        // 对控件设置点击监听
        addListener(R.id.iv_head_right, R.id.rl_return);
        // The address lookup uses Latitude and Longitude, while the map uses BLatitude and
        // BLongitude; the call is cancelled when this activity is destroyed, and a failed result
        // leaves the address text unchanged.
        CC.obtainBuilder("component_device")
                .setActionName("device_get_address_by_latlng")
                .addParam("device_key_latlog", mAlarm.Latitude + "," + mAlarm.Longitude)
                .cancelOnDestroyWith(this)
                .build()
                .callAsyncCallbackOnMainThread(new IComponentCallback() {
                    @Override
                    public void onResult(CC cc, CCResult result) {
                        // The callback runs on the main thread, so the TextView is set directly.
                        if (result.isSuccess()) {
                            String address = (String) result.getDataItem("device_key_device_address");
                            mTvAlertAddress.setText(address);
                        }
                    }
                });
    }

    /**
     * 初始化控件
     */
    private void initView() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(R.string.alert_detail);
        findViewById(R.id.iv_head_right).setVisibility(View.VISIBLE);
        // The clear button is hidden here, so only back and the right header button respond.
        findViewById(R.id.tv_clean_msg).setVisibility(View.GONE);

        mTvTerName = (TextView) findViewById(R.id.tv_terName);
        mTvAlertTime = (TextView) findViewById(R.id.tv_alert_time);
        mTvAlertContent = (TextView) findViewById(R.id.tv_alert_content);
        mTvAlertAddress = (TextView) findViewById(R.id.tv_alert_address);
        mTvTerName.setText(mAlarm.TerName);
        // StartTime is preferred and trimmed the same way as in the list screen; AlarmTime is used
        // when it is null or empty.
        if (mAlarm.StartTime != null && !mAlarm.StartTime.isEmpty()) {
            mTvAlertTime.setText(mAlarm.StartTime.replace("T", " ").substring(0, 19));
        } else {
            mTvAlertTime.setText(mAlarm.AlarmTime);
        }

       // PushContent wins whenever it is non-null, even when it is empty.
       if (mAlarm.PushContent==null) {
            mTvAlertContent.setText(mAlarm.AlarmContent);
        } else {
            mTvAlertContent.setText(mAlarm.PushContent);
        }
    }

    private void getMapFragment() {
        // 动态加载地图fragment
        mMapFragment = (Fragment) CC.obtainBuilder("component_map")
                .setActionName("map_get_alarm_map_fragment")
                .addParam("msg_key_latlog", mAlarm.BLatitude + "," + mAlarm.BLongitude)
                .build()
                .call()
                .getDataItem("map_key_alarm_fragment");
        // A null result from the synchronous component call leaves the map container empty.
        if (mMapFragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fl_container_map, mMapFragment).commit();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_return) {
            finish();
        } else if (id == R.id.iv_head_right) {
            // Tells MessageActivity to finish as well, so both screens close.
            setResult(RESULT_OK);
            finish();
        }
    }
}
