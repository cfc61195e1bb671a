/*
 * Shows one device's OBD status read-only, taken from the Device parcelable in the starting
 * intent; each field goes into its TextView through setText, and nothing is fetched.
 */
package cn.zalvotec.device.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.device.R;

/**
 * 描述：OBD设备信息，显示设备列表带来的这台设备的状态
 */
public class ObdActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_obd);
        // The extra must be present; without it the first field read fails.
        Device device = getIntent().getParcelableExtra("map_key_selected_device");
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.obd_title);
        setText(R.id.tv_obd_name, device.TerName);
        setText(R.id.tv_obd_imei, device.IMEI);
        setText(R.id.tv_obd_status, device.RunStatusName);
        // Speed is joined to "km/h" as it is, so 60 shows as "60km/h"; the three rates below are
        // shown as plain numbers.
        setText(R.id.tv_obd_speed, device.Speed + "km/h");
        setText(R.id.tv_obd_locate_time, device.LocateTime);
        setText(R.id.tv_obd_com_time, device.LastComTime);
        setText(R.id.tv_obd_gps, String.valueOf(device.GpsRate));
        setText(R.id.tv_obd_beidou, String.valueOf(device.DipperRate));
        setText(R.id.tv_obd_gsm, String.valueOf(device.GsmRate));
        addListener(R.id.rl_return);
    }

    private void setText(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_return) {
            finish();
        }
    }
}
