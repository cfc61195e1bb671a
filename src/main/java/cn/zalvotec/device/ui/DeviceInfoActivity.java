/*
 * Shows the details of one device passed in by the caller, loaded by TerId through a view model,
 * and opens an editor or a photo screen for it. The loaded model is held in mDeviceInfoModel and
 * written to the text views by refreshUI. The editor receives that model; when it returns
 * RESULT_OK, its edited copy replaces the held model and the views are refilled. The view model's
 * loading flag gates the edit action and drives the loading dialog.
 */
package cn.zalvotec.device.ui;

import android.app.Activity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.device.R;
import cn.zalvotec.device.data.DeviceRepository;
import cn.zalvotec.device.data.romote.model.DeviceInfoModel;
import cn.zalvotec.device.viewmodel.DeviceInfoViewModel;

public class DeviceInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Marks the editor's result in onActivityResult.
     */
    private static final int DEVICE_INFO_EDIT = 25748;
    private Device mSelectDevice;
    /**
     * Extra key used both to send the model to the editor and to read its edited copy back.
     */
    public static String DEVICE_INFO = "device_info";
    private TextView mEtDeviceImei;
    private TextView mEtDeviceName;
    private TextView mEtDeviceType;
    private TextView mEtDeviceNumber;
    private TextView mEtDeviceConsumerName;
    private TextView mEtDeviceConsumerPhone;
    private TextView mEtDeviceConsumerCarNumber;
    private TextView mTvDeviceConsumerVin;
    private TextView mEtDeviceInstallTime;
    private TextView mEtDeviceBuyTime;
    private TextView mEtDeviceServiceStartTime;
    private TextView mEtDeviceServiceEndTime;
    private TextView mEtDeviceRemark;
    private TextView mTvClearMsg;
    private DeviceInfoViewModel mDeviceInfoViewModel;
    private Boolean mIsLoading;
    /**
     * Latest details, from the view model or from the editor's result.
     */
    private DeviceInfoModel mDeviceInfoModel;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);
        // The device arrives as a Parcelable extra. Its TerId keys the detail request, the edit
        // and the photo screen.
        mSelectDevice = getIntent().getParcelableExtra("map_key_selected_device");

        initView();
        addListener(R.id.rl_return, R.id.tv_clear_msg, R.id.ll_device_photo);
        subscribeUI();
    }

    private void initView() {
        mTvClearMsg = (TextView) findViewById(R.id.tv_clear_msg);
        // The header's text action is shown here and handled as the edit button in onClick.
        mTvClearMsg.setVisibility(View.VISIBLE);
        findViewById(R.id.iv_head_agent).setVisibility(View.GONE);
        findViewById(R.id.iv_head_right).setVisibility(View.GONE);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(R.string.device_info_tv_title);

        mEtDeviceImei = (TextView) findViewById(R.id.tv_device_imei);
        mEtDeviceName = (TextView) findViewById(R.id.tv_device_name);
        mEtDeviceType = (TextView) findViewById(R.id.tv_device_type);
        mEtDeviceNumber = (TextView) findViewById(R.id.tv_device_number);
        mEtDeviceConsumerName = (TextView) findViewById(R.id.tv_device_consumer_name);
        mEtDeviceConsumerPhone = (TextView) findViewById(R.id.tv_device_consumer_phone);
        mEtDeviceConsumerCarNumber = (TextView) findViewById(R.id.tv_device_consumer_car_number);
        mTvDeviceConsumerVin = (TextView) findViewById(R.id.tv_device_consumer_vin);
        mEtDeviceInstallTime = (TextView) findViewById(R.id.tv_device_install_time);
        mEtDeviceBuyTime = (TextView) findViewById(R.id.tv_device_buy_time);
        mEtDeviceServiceStartTime = (TextView) findViewById(R.id.tv_device_service_start_time);
        mEtDeviceServiceEndTime = (TextView) findViewById(R.id.tv_device_service_end_time);
        mEtDeviceRemark = (TextView) findViewById(R.id.tv_device_remark);
    }

    @Override public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.rl_return) {
            finish();
        } else if (viewId == R.id.tv_clear_msg) {
            // Opening the editor while loading, or after the details failed to load, is blocked
            // because mDeviceInfoModel is not set; it is given the TerId so the edit applies to
            // this device.
            if (!mIsLoading && mDeviceInfoModel != null) {
                Intent intent = new Intent(this, DeviceInfoEditActivity.class);
                mDeviceInfoModel.TerId = mSelectDevice.TerId;
                intent.putExtra(DEVICE_INFO, mDeviceInfoModel);
                startActivityForResult(intent, DEVICE_INFO_EDIT);
            }
        } else if (viewId == R.id.ll_device_photo) {
            Intent intent = new Intent(this, DevicePhotoActivity.class);
            // The photo screen receives the TerId as a string under "terid".
            intent.putExtra("terid", String.valueOf(mSelectDevice.TerId));
            startActivity(intent);
        }
    }

    private void subscribeUI() {
        // The factory gets a new repository and no user.
        DeviceInfoViewModel.Factory factory = new DeviceInfoViewModel.Factory(new DeviceRepository(), null);
        mDeviceInfoViewModel = ViewModelProviders.of(this, factory).get(DeviceInfoViewModel.class);

        // Details are requested for the device's TerId as a string. Each delivered value, even
        // null, replaces the held model, and refreshUI leaves the views unchanged on null.
        mDeviceInfoViewModel.getDeviceInfo(String.valueOf(mSelectDevice.TerId)).observe(this,
                new Observer<DeviceInfoModel>() {
                    @Override public void onChanged(@Nullable DeviceInfoModel deviceInfoModel) {
                        mDeviceInfoModel = deviceInfoModel;
                        refreshUI();
                    }
                });

        mDeviceInfoViewModel.getIsLoading().observe(this, new Observer<Boolean>() {
            @Override public void onChanged(@Nullable Boolean aBoolean) {
                mIsLoading = aBoolean;
                if (aBoolean) {
                    mLoadingDialog.show();
                } else {
                    mLoadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Copies the held model's fields into the text views. It does nothing when no model is held.
     */
    private void refreshUI() {
        if (mDeviceInfoModel != null) {
            mEtDeviceImei.setText(mDeviceInfoModel.IMEI);
            mEtDeviceName.setText(mDeviceInfoModel.TerName);
            mEtDeviceType.setText(mDeviceInfoModel.TerTypeCode);
            mEtDeviceNumber.setText(mDeviceInfoModel.Mobile);
            mEtDeviceConsumerName.setText(mDeviceInfoModel.Contact);
            mEtDeviceConsumerPhone.setText(mDeviceInfoModel.Tel);
            mEtDeviceConsumerCarNumber.setText(mDeviceInfoModel.PlateNo);

            // VIN is set only when present, the buy time whenever there is car data; otherwise the
            // previous text stays.
            if (mDeviceInfoModel.Car != null) {
                if (mDeviceInfoModel.Car.VIN != null) {
                    mTvDeviceConsumerVin.setText(mDeviceInfoModel.Car.VIN);
                }
                mEtDeviceBuyTime.setText(mDeviceInfoModel.Car.BuyTime);
            }

            mEtDeviceInstallTime.setText(mDeviceInfoModel.SetupTime);
            // Every "T" becomes a space and only the first 19 characters are kept, so
            // "yyyy-MM-ddTHH:mm:ss.SSS" shows as "yyyy-MM-dd HH:mm:ss".
            mEtDeviceServiceStartTime.setText(mDeviceInfoModel.InNetTime.replace("T", " ").substring(0, 19));
            mEtDeviceServiceEndTime.setText(mDeviceInfoModel.ExpireTime.replace("T", " ").substring(0, 19));
            mEtDeviceRemark.setText(mDeviceInfoModel.Remark);
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK from the editor, the edited model replaces the held one and the views are
        // refilled. Any other result leaves them as they are.
        if (requestCode == DEVICE_INFO_EDIT && resultCode == Activity.RESULT_OK) {
            mDeviceInfoModel = data.getParcelableExtra(DEVICE_INFO);
            refreshUI();
        }
    }
}
