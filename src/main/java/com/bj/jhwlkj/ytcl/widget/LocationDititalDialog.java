/*
 * Bottom sheet with the details of one located device: locate and communication times, stay time,
 * speed, satellite counts, locate type and GSM signal. setData inflates the content view on its
 * first call and refills the same views on every call, so the dialog can be reused for another
 * device. dateFormat cuts times down to minute precision.
 */
package com.bj.jhwlkj.ytcl.widget;

import android.content.Context;
import androidx.annotation.NonNull;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalvotec.base.bean.Device;

import com.bj.jhwlkj.ytcl.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 地图定位点详情 模态框
 */
public class LocationDititalDialog extends BottomSheetDialog {

    private TextView tv_location_details_location_time;
    private TextView tv_location_details_call_time;
    private TextView tv_location_details_stay_time;
    private TextView tv_location_details_speed;
    private TextView tv_location_details_beidou;
    private TextView tv_location_details_gps;
    private TextView tv_location_details_signal;
    private TextView tv_location_details_location_type;
    private ImageView iv_location_details_signal;
    private View mView_location_details;
    private ImageView iv_close;

    /**
     * minuteFormat is the display pattern; secondFormat is the pattern incoming times must match.
     */
    SimpleDateFormat minuteFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    SimpleDateFormat secondFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


    public LocationDititalDialog(@NonNull Context context) {
        super(context);
    }

    public void setData(Device data) {
        // Inflated, bound and set as content only on the first call.
        if (mView_location_details == null) {
            mView_location_details = View.inflate(getContext(), R.layout.dialog_location_details, null);
            tv_location_details_location_time = (TextView) mView_location_details.findViewById(R.id.tv_location_details_location_time);
            tv_location_details_call_time = (TextView) mView_location_details.findViewById(R.id.tv_location_details_call_time);
            tv_location_details_stay_time = (TextView) mView_location_details.findViewById(R.id.tv_location_details_stay_time);
            tv_location_details_speed = (TextView) mView_location_details.findViewById(R.id.tv_location_details_speed);
            tv_location_details_beidou = (TextView) mView_location_details.findViewById(R.id.tv_location_details_beidou);
            tv_location_details_gps = (TextView) mView_location_details.findViewById(R.id.tv_location_details_gps);
            tv_location_details_signal = (TextView) mView_location_details.findViewById(R.id.tv_location_details_signal);
            tv_location_details_location_type = (TextView) mView_location_details.findViewById(R.id.tv_location_details_location_type);
            iv_location_details_signal = (ImageView) mView_location_details.findViewById(R.id.iv_location_details_signal);
            iv_close = (ImageView) mView_location_details.findViewById(R.id.iv_close);
            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            setContentView(mView_location_details);
        }
        tv_location_details_location_time.setText(dateFormat(data.LocateTime));// 定位时间
        tv_location_details_call_time.setText(dateFormat(data.LastComTime));// 通话时间
        String runStatusNameString = data.RunStatusName;
        // A status containing the moving string resource, "行驶" or a literal "null" shows a stay
        // time of 0.
        if (runStatusNameString.contains(getContext().getResources().getString(R.string.moving)) || runStatusNameString.contains("null") || runStatusNameString.contains("行驶")) {
            tv_location_details_stay_time.setText("0");// 逗留时间
        } else {
            String douLiuTime ;
            if (data.StopTimeSpan != null){
                if (data.StopTimeSpan.contains("秒")){
                    // Cuts after the first '分', e.g. "3分20秒" becomes "3分"; with no '分', indexOf
                    // gives -1 and the result is empty.
                    douLiuTime = data.StopTimeSpan.substring(0,data.StopTimeSpan.indexOf("分")+1);
                }else if (data.StopTimeSpan.contains("Second")){
                    // The first pass deletes text after a letter up to the next digits or the end,
                    // and the second drops digits followed by s or S, e.g. "5Minutes30Seconds" →
                    // "5M30S" → "5M".
                    douLiuTime = data.StopTimeSpan.replaceAll("(?<=[a-zA-Z]).*?(?=(\\d+|$))","").replaceAll("\\d+(s|S)","");
                }else {
                    douLiuTime = data.StopTimeSpan;
                }
            }else{
                douLiuTime = "";
            }
            tv_location_details_stay_time.setText(douLiuTime);// 逗留时间
        }
        tv_location_details_speed.setText(data.Speed + "km/h");// 速度
        tv_location_details_beidou.setText(String.valueOf(data.DipperRate));// 北斗星数
        tv_location_details_gps.setText(String.valueOf(data.GpsRate));// GPS
        // type
        String locateType;
        // 2 maps to locate_type_jizhan, 6 and 7 to locate_type_wifi, and 1, 8 or any other value
        // to locate_type_weixing.
        switch (data.LocateType) {
            case 2:
                locateType = getContext().getResources().getString(R.string.locate_type_jizhan);
                break;
            case 6:
                locateType = getContext().getResources().getString(R.string.locate_type_wifi);
                break;
            case 7:
                locateType = getContext().getResources().getString(R.string.locate_type_wifi);
                break;
            case 1:
            case 8:
            default:
                locateType = getContext().getResources().getString(R.string.locate_type_weixing);
                break;
        }
        tv_location_details_location_type.setText(locateType);
        int[] signals = {R.mipmap.signal0, R.mipmap.signal1, R.mipmap.signal2, R.mipmap.signal3, R.mipmap.signal4};
        // Caps the caller's GsmRate at 33 in place, so the passed Device is changed and the label
        // shows the capped value.
        data.GsmRate = data.GsmRate > 33 ? 33 : data.GsmRate;
        // 33 / 4 is 8 in integer division, so 0–7 picks signal0, 8–15 signal1, 16–23 signal2,
        // 24–31 signal3 and 32–33 signal4; e.g. 20 / 8 = 2 → signal2.
        int index = data.GsmRate / (33 / (signals.length - 1));
        iv_location_details_signal.setImageResource(signals[index]);
        tv_location_details_signal.setText(String.valueOf(data.GsmRate));
    }

    /**
     * Parses with secondFormat and reformats with minuteFormat. Null and any text that doesn't
     * parse, including "null" and empty, give an empty string; a parse failure also prints its
     * stack trace.
     */
    private String dateFormat(String time) {
        Date date = null;
        String parse;
        if (time == null) {
            parse = "";
        } else {
            try {
                date = secondFormat.parse(time);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (time != null && !time.isEmpty() && !time.equals("null") && date!=null) {
                parse = minuteFormat.format(date);
            } else {
                parse = "";
            }
        }
        return parse;
    }

}
