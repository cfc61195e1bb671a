/*
 * Robolectric tests for two areas of app behaviour. The first covers the bottom-sheet button file
 * and the button grid the bottom-sheet view injects. The second covers how the location details
 * dialog formats a Device. The first test feeds the parser comment, blank, padded and over-long
 * lines, then injects the sheet into a LinearLayout and clicks every button. The second reuses one
 * dialog through shown(), which joins the eight text fields and the signal icon's entry name with
 * '|'.
 */
package com.bj.jhwlkj.ytcl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalvotec.base.bean.Device;

import com.bj.jhwlkj.ytcl.dynamic.BottomSheetButtonEntity;
import com.bj.jhwlkj.ytcl.dynamic.BottomSheetLayoutParse;
import com.bj.jhwlkj.ytcl.dynamic.BottomSheetRootView;
import com.bj.jhwlkj.ytcl.ui.AboutActivity;
import com.bj.jhwlkj.ytcl.widget.LocationDititalDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class ShellRulesTest extends AppTestBase {

    @Test
    public void bottomSheetFileParsesAndBuildsRowsOfFour() {
        // The heading line, the blank and whitespace-only lines and "x=y#=z" give no entry, fields
        // are trimmed and a fourth field ("extra") is dropped, hence two entries.
        List<BottomSheetButtonEntity> entries = BottomSheetLayoutParse.parseFileString(
                "# 图片=文字=标识\r\n\r\n  icon_a = 甲 = a \r\nicon_b=乙=b=extra\n   \nx=y#=z\n");
        assertEquals(2, entries.size());
        assertEquals("icon_a|甲|a", entries.get(0).imageResName + "|" + entries.get(0).title + "|" + entries.get(0).identifier);
        assertEquals("b", entries.get(1).identifier);
        try {
            BottomSheetLayoutParse.parseFileString("icon=title");
            fail();
        } catch (ArrayIndexOutOfBoundsException expected) {
            // a line needs three fields
        }

        LinearLayout target = new LinearLayout(RuntimeEnvironment.getApplication());
        List<Object> clicked = new ArrayList<>();
        // The parsed entries are not handed to the view; the eight buttons checked below, two rows
        // of four, come from the view itself.
        new BottomSheetRootView(RuntimeEnvironment.getApplication()).injectInto(target, v -> clicked.add(v.getTag()));
        assertEquals(2, target.getChildCount());
        List<Object> tags = new ArrayList<>();
        for (int row = 0; row < 2; row++) {
            ViewGroup line = (ViewGroup) target.getChildAt(row);
            assertEquals(4, line.getChildCount());
            for (int i = 0; i < 4; i++) {
                ViewGroup button = (ViewGroup) line.getChildAt(i);
                // The first child of each button is hidden for the first button of a row and shown
                // for the other three.
                assertEquals(i == 0 ? View.INVISIBLE : View.VISIBLE, button.getChildAt(0).getVisibility());
                tags.add(button.getTag());
                button.performClick();
            }
        }
        assertEquals("[current_playback, playback, cycling_statistics, goto_tracking, device_info, order_text, "
                + "flow_card, obd_obd]", tags.toString());
        // Buttons are clicked in the order their tags are collected, so equal lists show the
        // listener receives each clicked button.
        assertEquals(tags, clicked);
        ViewGroup first = (ViewGroup) ((ViewGroup) ((ViewGroup) target.getChildAt(0)).getChildAt(0)).getChildAt(1);
        assertEquals(R.mipmap.icon_sheet_realtime, shadowOf(((ImageView) first.getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertEquals("实时跟踪", ((TextView) first.getChildAt(1)).getText().toString());
    }

    private static Device device(String runStatus, String stopTime, int locateType, int gsm) {
        Device device = new Device();
        device.RunStatusName = runStatus;
        device.StopTimeSpan = stopTime;
        device.LocateType = locateType;
        device.GsmRate = gsm;
        return device;
    }

    /** The fields of the dialog, the signal icon's resource last. */
    private static String shown(LocationDititalDialog dialog, Device device) {
        // One dialog serves every case, so each later expected string also shows that setData
        // overwrites or clears the fields an earlier device filled.
        dialog.setData(device);
        StringBuilder fields = new StringBuilder();
        for (int id : new int[]{R.id.tv_location_details_location_time, R.id.tv_location_details_call_time,
                R.id.tv_location_details_stay_time, R.id.tv_location_details_speed, R.id.tv_location_details_beidou,
                R.id.tv_location_details_gps, R.id.tv_location_details_location_type, R.id.tv_location_details_signal}) {
            fields.append(((TextView) dialog.findViewById(id)).getText()).append('|');
        }
        ImageView signal = dialog.findViewById(R.id.iv_location_details_signal);
        return fields.append(RuntimeEnvironment.getApplication().getResources()
                .getResourceEntryName(shadowOf(signal.getDrawable()).getCreatedFromResId())).toString();
    }

    @Test
    public void locationDetailsFieldRules() {
        AboutActivity host = Robolectric.buildActivity(AboutActivity.class).setup().get();
        LocationDititalDialog dialog = new LocationDititalDialog(host);
        Device parked = device("停车", "1小时11分17秒", 2, 40);
        parked.LocateTime = "2026-12-11 09:07:13";
        parked.LastComTime = "null";
        parked.Speed = 12.5;
        parked.DipperRate = 4;
        parked.GpsRate = 7;
        // Parked (停车): the locate time and stop span lose their seconds, LastComTime "null" shows
        // empty, type 2 shows 基站定位, and GsmRate 40 shows as 33 with signal4.
        assertEquals("2026-12-11 09:07||1小时11分|12.5km/h|4|7|基站定位|33|signal4", shown(dialog, parked));
        // setData writes the shown signal value back into the device.
        assertEquals(33, parked.GsmRate);

        Device moving = device("行驶", "1小时11分17秒", 7, 16);
        moving.LastComTime = "2026/12/11 09:08";
        // Moving: the stop span shows 0 and the slash-form LastComTime shows empty; type 7 is
        // WIFI定位 and 16 gives signal2.
        assertEquals("||0|0.0km/h|0|0|WIFI定位|16|signal2", shown(dialog, moving));
        assertEquals("||0|0.0km/h|0|0|WIFI定位|8|signal1", shown(dialog, device("运动中", null, 6, 8)));
        // An English status and span are shortened to 1H11M; types 8, 1 and 0 here and below all
        // show 卫星定位.
        assertEquals("||1H11M|0.0km/h|0|0|卫星定位|7|signal0", shown(dialog, device("Stopped", "1Hour11Minute17Second", 8, 7)));
        // Offline with no span shows an empty field, where a moving device with no span shows 0.
        assertEquals("|||0.0km/h|0|0|卫星定位|24|signal3", shown(dialog, device("离线", null, 1, 24)));
        assertEquals("||3天|0.0km/h|0|0|卫星定位|0|signal0", shown(dialog, device("离线", "3天", 0, 0)));
    }
}
