/*
 * Edits one device record that arrives in the intent and sends it back as the activity result once
 * saved. The parcelled model fills the form in initView, and a save click copies the trimmed field
 * values back into that same model before handing it to the view model. When the device name
 * changed, a name save runs first and the details save is chained after it. The field flag and the
 * shared observer mObserver coordinate that chaining, and mIsLoading, which tracks the view
 * model's loading state, blocks a second save while a request runs. onCreate must obtain the user
 * before subscribeUI, because the view model factory is built with it.
 */
package cn.zalvotec.device.ui;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.ScreenUtil;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.device.R;
import cn.zalvotec.device.data.DeviceRepository;
import cn.zalvotec.device.data.romote.model.DeviceInfoModel;
import cn.zalvotec.device.viewmodel.DeviceInfoViewModel;
import cn.zalvotec.device.widget.datepicker.GregorianDatePicker;

import com.billy.cc.core.component.CC;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 设备信息编辑
 */
public class DeviceInfoEditActivity extends BaseActivity implements View.OnClickListener {
    private DeviceInfoViewModel mDeviceInfoViewModel;
    private DeviceInfoModel mDeviceInfoModel;
    private User mUser;
    private boolean mIsLoading;
    private TextView mTvClearMsg;
    private EditText mDeviceInfoDeviceName;
    private EditText mDeviceInfoUserName;
    private EditText mDeviceInfoUserConnectPhoneNum;
    private EditText mDeviceInfoPlateNum;
    private TextView mDeviceInfoInstallTime;
    private TextView mDeviceInfoBuyTime;
    private EditText mDeviceInfoRemarks;
    private GregorianDatePicker gregorianDatePicker_setuptime;
    private GregorianDatePicker gregorianDatePicker_buytime;
    private Observer<BaseModel> mObserver;
    /**
     * Formats the current moment as the pickers' upper bound and as the starting value when a date
     * field is empty.
     */
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Holds 1 for a details-only save and 2 while a name save is pending or after one was refused;
     * onClick sets it, and the observer lowers it to 1 after a successful name save.
     */
    int flag = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info_edit);
        // Null when the intent has no such extra; initView then leaves every field empty.
        mDeviceInfoModel = getIntent().getParcelableExtra(DeviceInfoActivity.DEVICE_INFO);
        // Obtained through a CC component call; subscribeUI passes it to the view model factory,
        // so it must be set first.
        mUser = CC.obtainBuilder("component_user").setActionName("user_get_user").build().call()
                .getDataItem("user_key_user");
        initView();
        // These are the ids that onClick handles: back, the two date fields and the header text
        // used as the save button.
        addListener(R.id.rl_return, R.id.device_info_plate_install_time, R.id.device_info_plate_buy_time, R.id.tv_clear_msg);
        subscribeUI();
        initDatePicker();
    }

    private void initView() {
        View headContainer = findViewById(R.id.rl_head_container);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) headContainer.getLayoutParams();
        // Fixes the header at 50dp converted to pixels; the cast only works while the header's
        // parent is a LinearLayout.
        layoutParams.height = ScreenUtil.dip2px(this, 50);
        headContainer.setLayoutParams(layoutParams);
        mTvClearMsg = (TextView) findViewById(R.id.tv_clear_msg);
        // The header's right-hand text view serves as the save button; onClick treats its id as
        // "save".
        mTvClearMsg.setText(R.string.device_info_save);
        mTvClearMsg.setVisibility(View.VISIBLE);
        findViewById(R.id.iv_head_agent).setVisibility(View.GONE);
        findViewById(R.id.iv_head_right).setVisibility(View.GONE);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(R.string.device_info_edit_tv_title);
        mDeviceInfoDeviceName = (EditText) findViewById(R.id.device_info_device_name);
        mDeviceInfoDeviceName.requestFocus();
        mDeviceInfoUserName = (EditText) findViewById(R.id.device_info_user_name);
        mDeviceInfoUserConnectPhoneNum = (EditText) findViewById(R.id.device_info_user_connect_phone_num);
        mDeviceInfoPlateNum = (EditText) findViewById(R.id.device_info_plate_num);
        mDeviceInfoInstallTime = (TextView) findViewById(R.id.device_info_plate_install_time);
        mDeviceInfoBuyTime = (TextView) findViewById(R.id.device_info_plate_buy_time);
        mDeviceInfoRemarks = (EditText) findViewById(R.id.device_info_plate_remarks);

        if (mDeviceInfoModel != null) {
            mDeviceInfoDeviceName.setText(mDeviceInfoModel.TerName);
            Editable etable = mDeviceInfoDeviceName.getText();
            // Moves the cursor to the end of the prefilled name so that typing appends to it.
            Selection.setSelection(etable, etable.length());
            mDeviceInfoUserName.setText(mDeviceInfoModel.Contact);
            mDeviceInfoUserConnectPhoneNum.setText(mDeviceInfoModel.Tel);
            mDeviceInfoPlateNum.setText(mDeviceInfoModel.PlateNo);
            mDeviceInfoInstallTime.setText(mDeviceInfoModel.SetupTime);
            // The buy time shown is the one on Car, not the model's own BuyTime; a device without
            // car data gets an empty one to keep the buy time in.
            if (mDeviceInfoModel.Car == null) {
                mDeviceInfoModel.Car = new DeviceInfoModel.CarBean();
            }
            mDeviceInfoBuyTime.setText(mDeviceInfoModel.Car.BuyTime);
            mDeviceInfoRemarks.setText(mDeviceInfoModel.Remark);
        }
    }

    private void subscribeUI() {
        DeviceInfoViewModel.Factory factory = new DeviceInfoViewModel.Factory(
                new DeviceRepository(), mUser);
        // ViewModelProviders returns the view model already kept for this activity if one exists
        // and uses the factory only when it has to create one.
        mDeviceInfoViewModel = ViewModelProviders.of(this, factory).get(DeviceInfoViewModel.class);
        // Stored in a field so that onChanged can attach this same observer to the follow-up
        // details save.
        mObserver = new Observer<BaseModel>() {
            @Override
            public void onChanged(@Nullable BaseModel baseModel) {
                // A changed name is saved first; once it is saved its result is swallowed and the
                // details save is chained onto the same observer, so only the second response is
                // toasted. A refused name is toasted and stops there.
                if (flag == 2 && baseModel.IsSuccess) {
                    flag -= 1;
                    // The flag drops to 1 before the details save starts, so its response goes to
                    // the else branch. For a changed name the sequence is: flag 2, name saved,
                    // flag 1, details saved, then the toast and the close.
                    mDeviceInfoViewModel.saveDeviceInfo(mDeviceInfoModel).observe(DeviceInfoEditActivity.this, mObserver);
                } else {
                    ToastHelper.showToast(baseModel.Msg);
                    if (baseModel.IsSuccess) {
                        Intent intent = new Intent();
                        // Returns the edited model under the same key it was read from, so the
                        // caller can replace its copy.
                        intent.putExtra(DeviceInfoActivity.DEVICE_INFO, mDeviceInfoModel);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }

            }
        };
        mDeviceInfoViewModel.getIsLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                // Mirrors the view model's loading state; onClick reads it to ignore save taps
                // while a request is in flight.
                mIsLoading = aBoolean;
                if (aBoolean) {
                    mLoadingDialog.show();
                } else {
                    mLoadingDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.rl_return) {
            finish();
        } else if (viewId == R.id.tv_clear_msg) {
            if (!mIsLoading) {
                String terName = mDeviceInfoDeviceName.getText().toString().trim();
                // The form values are copied into the model on every save tap, before the name
                // check, so a retry after a refused name resends the current details as well.
                mDeviceInfoModel.Contact = mDeviceInfoUserName.getText().toString().trim();
                mDeviceInfoModel.Tel = mDeviceInfoUserConnectPhoneNum.getText().toString().trim();
                mDeviceInfoModel.PlateNo = mDeviceInfoPlateNum.getText().toString().trim();
                mDeviceInfoModel.SetupTime = mDeviceInfoInstallTime.getText().toString().trim();
                // Car is non-null here because initView created one when it was missing. The buy
                // time is written both to Car and to the top-level BuyTime, so the two carry the
                // same value.
                mDeviceInfoModel.Car.BuyTime = mDeviceInfoBuyTime.getText().toString().trim();
                mDeviceInfoModel.BuyTime = mDeviceInfoModel.Car.BuyTime;
                mDeviceInfoModel.Remark = mDeviceInfoRemarks.getText().toString().trim();
                // Only a changed device name, or one whose last save was refused, triggers the extra
                // name request; the name is compared trimmed against the stored value.
                if (flag == 2 || !mDeviceInfoModel.TerName.equals(terName)) {
                    mDeviceInfoModel.TerName = terName;
                    flag = 2;
                    mDeviceInfoViewModel.saveDeviceName(mDeviceInfoModel).observe(this, mObserver);
                } else {
                    // Resetting to 1 makes the observer toast the details response and finish on
                    // success.
                    flag = 1;
                    mDeviceInfoViewModel.saveDeviceInfo(mDeviceInfoModel).observe(this, mObserver);
                }
            }
        } else if (viewId == R.id.device_info_plate_install_time) {
            String install_time = mDeviceInfoInstallTime.getText().toString().trim();
            // Text of fewer than two characters counts as empty, and the picker then opens at the
            // current minute. Otherwise the stored date gets " 00:00:00" appended as the picker's
            // starting value.
            if (TextUtils.isEmpty(install_time) || install_time.length() <= 1) {
                gregorianDatePicker_setuptime.show(format.format(new Date()));
            } else {
                gregorianDatePicker_setuptime.show(install_time + " 00:00:00");
            }
        } else if (viewId == R.id.device_info_plate_buy_time) {
            String buy_time = mDeviceInfoBuyTime.getText().toString().trim();
            if (TextUtils.isEmpty(buy_time) || buy_time.length() <= 1) {
                gregorianDatePicker_buytime.show(format.format(new Date()));
            } else {
                gregorianDatePicker_buytime.show(buy_time + " 00:00:00");
            }
        }
    }

    /**
     * Both pickers span from a fixed earliest value in the code up to the minute this method runs.
     * Each result handler keeps only the text before the first space, so the fields hold a date
     * without a time, and an empty result leaves the field unchanged.
     */
    private void initDatePicker() {
        gregorianDatePicker_setuptime = new GregorianDatePicker(DeviceInfoEditActivity.this,
                new GregorianDatePicker.ResultHandler() {
                    @Override
                    public void handle(String time) {
                        if (!TextUtils.isEmpty(time))
                            mDeviceInfoInstallTime.setText(time.split(" ")[0]);
                    }
                },
                "2016-01-01 00:00", format.format(new Date()));
        gregorianDatePicker_setuptime.showSpecificTime(false);
        gregorianDatePicker_setuptime.setIsLoop(true);

        gregorianDatePicker_buytime = new GregorianDatePicker(DeviceInfoEditActivity.this,
                new GregorianDatePicker.ResultHandler() {
                    @Override
                    public void handle(String time) {
                        if (!TextUtils.isEmpty(time))
                            mDeviceInfoBuyTime.setText(time.split(" ")[0]);
                    }
                },
                "2016-01-01 00:00", format.format(new Date()));
        gregorianDatePicker_buytime.showSpecificTime(false);
        gregorianDatePicker_buytime.setIsLoop(true);
    }
}
