/*
 * Exercises the device screens against TrackerServer: the info screen opened through
 * component_device, the editor it starts for a result, the editor's date picker dialogs, and the
 * photo list with its upload. Helpers open each screen from the intent the app queued and wait for
 * the server's answer before a test goes on. The editor's start is kept in mEditStart so a test
 * can hand the editor's result back to the info screen. Tests change TrackerServer's device
 * records first where needed and read them back after a save to see what was sent.
 */
package cn.zalvotec.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.device.adapter.PhotoUploadAdapter;
import cn.zalvotec.device.data.romote.model.DevicePhotoModel;
import cn.zalvotec.device.ui.DeviceInfoActivity;
import cn.zalvotec.device.ui.DeviceInfoEditActivity;
import cn.zalvotec.device.ui.DevicePhotoActivity;

import com.billy.cc.core.component.CC;
import com.bj.jhwlkj.ytcl.AppTestBase;
import com.google.gson.JsonObject;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.ui.ImageGridActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

import trackerserver.TrackerServer;

public class DeviceInfoTest extends AppTestBase {

    /** The editor's start, kept to hand its result back to the info screen. */
    private ShadowActivity.IntentForResult mEditStart;

    /**
     * Works for EditTexts too, since they are TextViews.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly, as typing would leave it; no key events are sent.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Opens the info screen as component_device does, and waits for the details. */
    private static DeviceInfoActivity openInfo(int terId) {
        Device device = new Device();
        device.TerId = terId;
        // The call only queues the info screen's start; the intent is taken with nextStarted and
        // the screen is built from it.
        assertTrue(CC.obtainBuilder("component_device").setActionName("device_open_device_info")
                .addParam("map_key_selected_device", device).build().call().isSuccess());
        Intent intent = nextStarted();
        assertEquals(DeviceInfoActivity.class.getName(), intent.getComponent().getClassName());
        DeviceInfoActivity info = Robolectric.buildActivity(DeviceInfoActivity.class, intent).setup().get();
        // The IMEI field filling in is taken as the sign that the details have arrived.
        waitFor(() -> text(info, R.id.tv_device_imei).length() > 0);
        return info;
    }

    /** Logs zhangsan in and opens the editor from the info screen's edit button. */
    private DeviceInfoEditActivity openEdit(DeviceInfoActivity info) {
        // The stored account and password are set first, as in a logged-in app.
        SPUtil.putString("auto_login_account", "zhangsan");
        SPUtil.putString("auto_login_password", "123456");
        // tv_clear_msg is the header's text button, which reads "编辑" on the info screen.
        info.findViewById(R.id.tv_clear_msg).performClick();
        mEditStart = shadowOf(info).getNextStartedActivityForResult();
        return Robolectric.buildActivity(DeviceInfoEditActivity.class, mEditStart.intent).setup().get();
    }

    private static Dialog openPicker(Activity edit, int field) {
        edit.findViewById(field).performClick();
        // The picker is a dialog, found as the latest one shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static NumberPicker wheel(Dialog dialog, int id) {
        return dialog.findViewById(id);
    }

    /** Turns a wheel as a finger would, which tells the picker of the new value. */
    private static void turn(Dialog dialog, int id, int value) {
        NumberPicker picker = wheel(dialog, id);
        int old = picker.getValue();
        picker.setValue(value);
        // NumberPicker.setValue does not call the change listener, so the listener is called by
        // hand with the old and new values; in the picker test, turning the year to 2016 this way
        // is what lifts the month maximum to 12.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
    }

    private static DevicePhotoActivity openPhotos(String terId, int cells) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DevicePhotoActivity.class).putExtra("terid", terId);
        DevicePhotoActivity photos = Robolectric.buildActivity(DevicePhotoActivity.class, intent).setup().get();
        // Waits until the list reaches the given count, which includes the add cell when there is
        // one.
        waitFor(() -> adapter(photos).getItemCount() == cells);
        return photos;
    }

    private static PhotoUploadAdapter adapter(Activity photos) {
        return (PhotoUploadAdapter) ((RecyclerView) photos.findViewById(R.id.rv_device_photo)).getAdapter();
    }

    private static View cell(Activity photos, int position) {
        RecyclerView list = photos.findViewById(R.id.rv_device_photo);
        // RecyclerView lays cells out on a later pass, so the holder is awaited before use.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void infoShowsTheServerFieldsAndOpensPhotos() {
        // The screen shows this service start as 2025-03-02 12:00:00, with the T and milliseconds
        // dropped, and the end as 2027-03-02 12:00:00.
        TrackerServer.device(1001).addProperty("InNetTime", "2025-03-02T12:00:00.153+08:00");
        DeviceInfoActivity info = openInfo(1001);
        String[] shown = {"868001000000001", "车辆01", "GT02", "13800000001", "联系人1", "010-88880001",
                "京A10001", "LSVAU2180N2000001", "2025-03-02 10:00:00", "2025-01-02", "2025-03-02 12:00:00",
                "2027-03-02 12:00:00", ""};
        int[] ids = {R.id.tv_device_imei, R.id.tv_device_name, R.id.tv_device_type, R.id.tv_device_number,
                R.id.tv_device_consumer_name, R.id.tv_device_consumer_phone, R.id.tv_device_consumer_car_number,
                R.id.tv_device_consumer_vin, R.id.tv_device_install_time, R.id.tv_device_buy_time,
                R.id.tv_device_service_start_time, R.id.tv_device_service_end_time, R.id.tv_device_remark};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shown[i], text(info, ids[i]));
        }
        assertEquals("编辑", text(info, R.id.tv_clear_msg));
        // The header's right image is hidden, leaving the edit text as its only action.
        assertEquals(View.GONE, info.findViewById(R.id.iv_head_right).getVisibility());

        // The photo cell starts DevicePhotoActivity with the TerId as a String extra.
        info.findViewById(R.id.ll_device_photo).performClick();
        Intent photos = nextStarted();
        assertEquals(DevicePhotoActivity.class.getName(), photos.getComponent().getClassName());
        assertEquals("1001", photos.getStringExtra("terid"));

        // Without a VIN the car's buy time is still shown.
        JsonObject car = new JsonObject();
        car.addProperty("BuyTime", "2025-01-04");
        // Device 1003's Car has a BuyTime but no VIN.
        TrackerServer.device(1003).add("Car", car);
        DeviceInfoActivity noVin = openInfo(1003);
        assertEquals("", text(noVin, R.id.tv_device_consumer_vin));
        assertEquals("2025-01-04", text(noVin, R.id.tv_device_buy_time));
        noVin.findViewById(R.id.rl_return).performClick();
        // The return button finishes the info screen.
        assertTrue(noVin.isFinishing());
    }

    @Test
    public void editSavesAndTheInfoScreenShowsTheEditWithoutRefetch() {
        DeviceInfoActivity info = openInfo(1001);
        DeviceInfoEditActivity edit = openEdit(info);
        // The editor opens filled with the values the info screen showed.
        assertEquals("车辆01", text(edit, R.id.device_info_device_name));
        assertEquals("联系人1", text(edit, R.id.device_info_user_name));
        assertEquals("010-88880001", text(edit, R.id.device_info_user_connect_phone_num));
        assertEquals("京A10001", text(edit, R.id.device_info_plate_num));
        assertEquals("2025-03-02 10:00:00", text(edit, R.id.device_info_plate_install_time));
        assertEquals("2025-01-02", text(edit, R.id.device_info_plate_buy_time));

        Dialog install = openPicker(edit, R.id.device_info_plate_install_time);
        // The install picker opens on the field's date, 2025-03-02; turning the day to 15 gives
        // 2025-03-15, and only the date part is written back.
        assertEquals(2025, wheel(install, R.id.np_year).getValue());
        assertEquals(3, wheel(install, R.id.np_month).getValue());
        turn(install, R.id.np_day, 15);
        install.findViewById(R.id.tv_date_picker_confirm).performClick();
        assertEquals("2025-03-15", text(edit, R.id.device_info_plate_install_time));
        Dialog buy = openPicker(edit, R.id.device_info_plate_buy_time);
        // The buy picker opens on 2025-01-02; month 2 gives 2025-02-02.
        turn(buy, R.id.np_month, 2);
        buy.findViewById(R.id.tv_date_picker_confirm).performClick();
        assertEquals("2025-02-02", text(edit, R.id.device_info_plate_buy_time));

        type(edit, R.id.device_info_user_name, "王五");
        type(edit, R.id.device_info_user_connect_phone_num, "13912345678");
        type(edit, R.id.device_info_plate_num, "京B20002");
        type(edit, R.id.device_info_plate_remarks, "新备注");
        // The same header button saves in the editor.
        edit.findViewById(R.id.tv_clear_msg).performClick();
        // The save runs in the background; the editor finishing marks its end.
        waitFor(edit::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        // TrackerServer's record shows what was sent: the unchanged name stays, BuyTime is written
        // both on the device and inside Car, and Car keeps its VIN.
        JsonObject saved = TrackerServer.device(1001);
        assertEquals("车辆01", saved.get("TerName").getAsString());
        assertEquals("王五", saved.get("Contact").getAsString());
        assertEquals("13912345678", saved.get("Tel").getAsString());
        assertEquals("京B20002", saved.get("PlateNo").getAsString());
        assertEquals("2025-03-15", saved.get("SetupTime").getAsString());
        assertEquals("2025-02-02", saved.get("BuyTime").getAsString());
        assertEquals("2025-02-02", saved.getAsJsonObject("Car").get("BuyTime").getAsString());
        assertEquals("LSVAU2180N2000001", saved.getAsJsonObject("Car").get("VIN").getAsString());
        assertEquals("新备注", saved.get("Remark").getAsString());

        // Changing the server copy after the save shows the info screen takes its values from the
        // editor's result and not from a new fetch.
        saved.addProperty("Contact", "changed on the server");
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The editor's result is handed to the info screen by hand, as the system would on return.
        shadowOf(info).receiveResult(mEditStart.intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertEquals("王五", text(info, R.id.tv_device_consumer_name));
        assertEquals("京B20002", text(info, R.id.tv_device_consumer_car_number));
        assertEquals("2025-03-15", text(info, R.id.tv_device_install_time));
        assertEquals("2025-02-02", text(info, R.id.tv_device_buy_time));
        assertEquals("新备注", text(info, R.id.tv_device_remark));
    }

    @Test
    public void aChangedNameIsSavedFirstAndItsAnswerSwallowed() {
        DeviceInfoEditActivity edit = openEdit(openInfo(1001));
        // Spaces around the name are trimmed before sending: "  新名字 " is saved as "新名字".
        type(edit, R.id.device_info_device_name, "  新名字 ");
        type(edit, R.id.device_info_user_name, "王五");
        edit.findViewById(R.id.tv_clear_msg).performClick();
        waitFor(edit::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("新名字", TrackerServer.device(1001).get("TerName").getAsString());
        assertEquals("王五", TrackerServer.device(1001).get("Contact").getAsString());

        // A name the server refuses stops the save there; the next save sends the name again.
        DeviceInfoEditActivity blank = openEdit(openInfo(1001));
        // A name that is blank once trimmed is refused by the server with its message.
        type(blank, R.id.device_info_device_name, " ");
        type(blank, R.id.device_info_user_name, "赵六");
        blank.findViewById(R.id.tv_clear_msg).performClick();
        waitFor(() -> "设备名称不能为空".equals(ShadowToast.getTextOfLatestToast()));
        // Idling lets any finish posted after the toast run before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(blank.isFinishing());
        // The contact change was not sent, so Contact keeps the earlier save's value.
        assertEquals("王五", TrackerServer.device(1001).get("Contact").getAsString());
        type(blank, R.id.device_info_device_name, "车辆一");
        blank.findViewById(R.id.tv_clear_msg).performClick();
        waitFor(blank::isFinishing);
        // The second save sends the corrected name first and then the contact.
        assertEquals("车辆一", TrackerServer.device(1001).get("TerName").getAsString());
        assertEquals("赵六", TrackerServer.device(1001).get("Contact").getAsString());
    }

    @Test
    public void editIsClosedWithoutDetailsAndOpensForADeviceWithoutCarData() {
        Device device = new Device();
        device.TerId = 9999;
        // TerId 9999 is unknown to the server, so the info screen gets no details.
        CC.obtainBuilder("component_device").setActionName("device_open_device_info")
                .addParam("map_key_selected_device", device).build().call();
        DeviceInfoActivity info = Robolectric.buildActivity(DeviceInfoActivity.class, nextStarted()).setup().get();
        // The loading dialog closing marks the end of the failed load.
        waitFor(() -> !info.mLoadingDialog.isShow());
        // Drains queued starts so the check below sees only a start caused by the click.
        while (nextStarted() != null) {
            // only the info screen's own start
        }
        info.findViewById(R.id.tv_clear_msg).performClick();
        // Without details the edit button starts nothing.
        assertNull(nextStarted());

        // With Car removed, the editor's buy time is empty and saving still succeeds.
        TrackerServer.device(1003).remove("Car");
        DeviceInfoEditActivity edit = openEdit(openInfo(1003));
        assertEquals("", text(edit, R.id.device_info_plate_buy_time));
        edit.findViewById(R.id.tv_clear_msg).performClick();
        waitFor(edit::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedSaveShowsTheServerMessageAndStays() {
        DeviceInfoEditActivity edit = openEdit(openInfo(1001));
        // The server refuses this phone number: its message shows as a toast, the editor stays
        // open and Tel is unchanged.
        type(edit, R.id.device_info_user_connect_phone_num, "abc");
        edit.findViewById(R.id.tv_clear_msg).performClick();
        waitFor(() -> "联系电话格式不正确".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(edit.isFinishing());
        assertEquals("010-88880001", TrackerServer.device(1001).get("Tel").getAsString());
    }

    @Test
    public void datePickersStayBetween2016AndToday() {
        DeviceInfoEditActivity edit = openEdit(openInfo(1001));
        // An install date before 2016 is clamped to the year wheel's minimum, so the picker opens
        // on 2016-01-01.
        type(edit, R.id.device_info_plate_install_time, "2015-06-20");
        Dialog early = openPicker(edit, R.id.device_info_plate_install_time);
        // The hour wheel is hidden, so the picker sets a date only.
        assertEquals(View.GONE, wheel(early, R.id.np_hour).getVisibility());
        assertEquals(2016, wheel(early, R.id.np_year).getMinValue());
        assertEquals(1, wheel(early, R.id.np_month).getValue());
        assertEquals(1, wheel(early, R.id.np_day).getValue());
        early.findViewById(R.id.tv_date_picker_confirm).performClick();
        assertEquals("2016-01-01", text(edit, R.id.device_info_plate_install_time));

        Calendar now = Calendar.getInstance();
        // An empty field opens on today, and each wheel's maximum is today's year, month and day,
        // so no future date can be picked.
        type(edit, R.id.device_info_plate_buy_time, "");
        Dialog today = openPicker(edit, R.id.device_info_plate_buy_time);
        assertEquals(now.get(Calendar.YEAR), wheel(today, R.id.np_year).getMaxValue());
        // Calendar.MONTH counts from 0, so one is added to compare with the month wheel.
        assertEquals(now.get(Calendar.MONTH) + 1, wheel(today, R.id.np_month).getMaxValue());
        assertEquals(now.get(Calendar.DAY_OF_MONTH), wheel(today, R.id.np_day).getMaxValue());
        // Turning back to 2016 lifts the month maximum to 12; the month and day kept from today
        // are confirmed as 2016-MM-DD.
        turn(today, R.id.np_year, 2016);
        assertEquals(12, wheel(today, R.id.np_month).getMaxValue());
        today.findViewById(R.id.tv_date_picker_confirm).performClick();
        assertEquals(String.format("2016-%02d-%02d", now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH)),
                text(edit, R.id.device_info_plate_buy_time));
    }

    @Test
    public void photosListPickUploadAndShowTheNewOne() throws Exception {
        // At the maximum there is no add cell.
        DevicePhotoActivity full = openPhotos("1002", 6);
        assertEquals(6, adapter(full).getImages().size());
        byte[] png;
        // The first thumbnail's bytes from device 1002 are kept to serve as the picture on the
        // phone.
        try (InputStream in = new URL(adapter(full).getImages().get(0).Thumbnail).openStream()) {
            png = in.readAllBytes();
        }

        // Device 1001 shows two photos and the add cell, three cells in all.
        DevicePhotoActivity photos = openPhotos("1001", 3);
        ImageView first = cell(photos, 0).findViewById(R.id.piv_photo);
        // Waiting for the first cell's drawable shows the thumbnails load before the picker is
        // used.
        waitFor(() -> first.getDrawable() != null);

        // The phone holds one picture: a media store row and its file.
        ContentValues media = new ContentValues();
        media.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_1.png");
        media.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Inserting the media row gives it a DATA path, where the PNG is written so the picker
        // finds a real file.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, media);
        File file;
        try (Cursor row = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            row.moveToFirst();
            file = new File(row.getString(0));
        }
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), png);

        // Position 2 is the add cell; clicking it starts the image grid for a result.
        cell(photos, 2).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(photos).getNextStartedActivityForResult();
        assertEquals(ImageGridActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The selection limit is six, the count at which the add cell disappears, less the two
        // photos shown: 6 − 2 = 4.
        assertEquals(4, ImagePicker.getInstance().getSelectLimit());
        ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class, pick.intent).setup().get();
        ListView list = grid.findViewById(android.R.id.list);
        // Selects the only picture and confirms; the grid's result is then handed back to the
        // photo screen by hand.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        grid.findViewById(android.R.id.button1).performClick();
        shadowOf(photos).receiveResult(pick.intent, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        // The picked picture takes position 2 with its local path before the upload.
        assertEquals(file.getPath(), adapter(photos).getImages().get(2).path);

        // A Thumbnail set on it marks the upload's end; the list then holds three photos plus the
        // add cell, four items.
        waitFor(() -> adapter(photos).getImages().get(2).Thumbnail != null);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        List<DevicePhotoModel> shown = adapter(photos).getImages();
        assertEquals(3, shown.size());
        assertEquals(4, adapter(photos).getItemCount());
        try (InputStream in = new URL(shown.get(2).Thumbnail).openStream()) {
            // The uploaded thumbnail's bytes match the PNG that was picked.
            assertArrayEquals(png, in.readAllBytes());
        }
    }
}
