/*
 * Drives the QR scan screen through Robolectric's camera shadow. frame builds NV21 preview frames
 * that hold a generated QR code, showScan builds the CaptureActivity the app started and creates
 * its preview surface, and each test feeds frames through the preview callback until the screen
 * finishes. The tests check where the decoded text goes: into the login account field with the
 * password cleared, or into the result of an async component_camera call. They also check that
 * backing out leaves the login fields alone and that a frame without a code keeps the scan open.
 */
package cn.zalvotec.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;

import cn.zalvotec.camera.ui.CaptureActivity;
import cn.zalvotec.user.ui.LoginActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.bj.jhwlkj.ytcl.AppTestBase;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

public class ScanTest extends AppTestBase {

    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;

    @Before
    public void cameraAllowed() {
        // Granted before every test, so the scan screen finds the camera permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** A preview frame (NV21) of the camera's default size: white, with a QR code of the text if any. */
    private static byte[] frame(String text) throws Exception {
        // NV21 is a full-size luma plane followed by a half-size interleaved chroma plane: 640 ×
        // 480 gives 307200 luma bytes plus 153600 chroma bytes, 460800 in all.
        byte[] nv21 = new byte[WIDTH * HEIGHT * 3 / 2];
        // Luma 0xff makes every pixel white.
        Arrays.fill(nv21, 0, WIDTH * HEIGHT, (byte) 0xff);
        // Chroma 0x80 is the neutral midpoint, so the picture carries no colour.
        Arrays.fill(nv21, WIDTH * HEIGHT, nv21.length, (byte) 0x80);
        if (text != null) {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            for (int y = 0; y < 300; y++) {
                for (int x = 0; x < 300; x++) {
                    if (code.get(x, y)) {
                        // Dark modules are written as luma 0 into a 300 × 300 block whose top-left
                        // is (170, 90), which centres it: (640 − 300) / 2 = 170 and (480 − 300) /
                        // 2 = 90.
                        nv21[(y + 90) * WIDTH + x + 170] = 0;
                    }
                }
            }
        }
        return nv21;
    }

    /** Shows the scan screen the app started, with its preview surface up as on a phone. */
    private static ActivityController<CaptureActivity> showScan() throws Exception {
        Intent[] started = new Intent[1];
        // Waits for the intent the app queued and builds the screen from it, so the screen gets
        // the same extras as when the app starts it.
        waitFor(() -> (started[0] = nextStarted()) != null);
        ActivityController<CaptureActivity> screen = Robolectric.buildActivity(CaptureActivity.class, started[0]).setup();
        SurfaceView preview = screen.get().findViewById(R.id.sv_preview);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // Each registered callback is told of the surface by hand; iterating over a copy keeps the
        // loop intact if a callback changes the list.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        return screen;
    }

    private static Camera camera(CaptureActivity activity) throws Exception {
        // The camera is read from the private field mCamera by reflection, so renaming that field
        // breaks this helper.
        Field camera = CaptureActivity.class.getDeclaredField("mCamera");
        camera.setAccessible(true);
        return (Camera) camera.get(activity);
    }

    private static String text(LoginActivity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void loginScanFillsTheAccountOrLeavesTheFields() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(cn.zalvotec.user.R.id.et_account)).setText("zhangsan");
        ((EditText) login.findViewById(cn.zalvotec.user.R.id.password)).setText("123456");

        login.findViewById(cn.zalvotec.user.R.id.tv_saomiao_erweima).performClick();
        ActivityController<CaptureActivity> closed = showScan();
        // The return button must finish the screen without a scanned value.
        closed.get().findViewById(R.id.rl_return).performClick();
        assertTrue(closed.get().isFinishing());
        closed.pause().stop().destroy();
        // 300 ms lets any result reach the login screen before the fields are checked as typed.
        long end = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals("zhangsan", text(login, cn.zalvotec.user.R.id.et_account));
        assertEquals("123456", text(login, cn.zalvotec.user.R.id.password));

        login.findViewById(cn.zalvotec.user.R.id.tv_saomiao_erweima).performClick();
        ActivityController<CaptureActivity> scan = showScan();
        Camera camera = camera(scan.get());
        assertTrue(shadowOf(camera).isPreviewing());
        byte[] code = frame("lisi");
        // The same frame is sent again on each poll, as a camera keeps sending frames, until a
        // decode finds the code and the screen finishes.
        waitFor(() -> {
            shadowOf(camera).invokePreviewCallback(code);
            return scan.get().isFinishing();
        });
        scan.pause().stop().destroy();
        // Destroying the screen must release the camera.
        assertTrue(shadowOf(camera).isReleased());
        waitFor(() -> "lisi".equals(text(login, cn.zalvotec.user.R.id.et_account)));
        // A scanned account clears the password field.
        assertEquals("", text(login, cn.zalvotec.user.R.id.password));
    }

    @Test
    public void aFrameWithoutACodeKeepsTheLoopGoing() throws Exception {
        AtomicReference<CCResult> answer = new AtomicReference<>();
        CC.obtainBuilder("component_camera").setActionName("camera_capture").build()
                .callAsync((cc, result) -> answer.set(result));
        ActivityController<CaptureActivity> scan = showScan();
        Camera camera = camera(scan.get());
        // Runs pending main-thread work so the screen is ready before the blank frame arrives.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(camera).invokePreviewCallback(frame(null));
        // 300 ms gives the blank frame's decode time to finish, after which the screen must still
        // be open.
        long end = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > end);
        assertFalse(scan.get().isFinishing());

        // the device goes on sending frames; the next one asked for is decoded
        byte[] code = frame("wangwu");
        waitFor(() -> {
            shadowOf(camera).invokePreviewCallback(code);
            return scan.get().isFinishing();
        });
        scan.pause().stop().destroy();
        // The result callback may run after the screen is destroyed, so the test waits for it.
        waitFor(() -> answer.get() != null);
        assertEquals("wangwu", answer.get().getDataItem("camera_key_scan_code_value"));
    }
}
