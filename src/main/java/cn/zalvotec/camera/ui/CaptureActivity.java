/*
 * Runs the QR scan screen. The camera opens only when both the preview surface exists and camera
 * permission is granted, whichever comes last, so onResume, surfaceCreated and the permission
 * result all lead to initCamera. initCamera hands the camera to CaptureActivityHandler, which
 * drives the decoding and calls handleDecode with the text it reads. onPause releases the handler
 * and camera, and onDestroy answers the stored call id.
 */
package cn.zalvotec.camera.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.camera.R;
import cn.zalvotec.camera.zxing.utils.CaptureActivityHandler;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

import java.io.IOException;

/**
 *描述：扫描二维码，相机预览帧交给解码线程，扫到的内容在关闭时回给调用方
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback {

    private static final int REQUEST_CAMERA = 1;
    private SurfaceView mSurfaceView;
    private Camera mCamera;
    private CaptureActivityHandler mHandler;
    /**
     * True between surfaceCreated and surfaceDestroyed; it decides whether onResume can open the
     * camera at once or must wait for the surface callback.
     */
    private boolean mHasSurface;
    private String mCallId;
    /**
     * Set only by handleDecode; it stays null until a code is read, which makes onDestroy answer
     * with an error.
     */
    private String mScanValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        mCallId = getIntent().getStringExtra("call_id");
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.camera_scan_title);
        mSurfaceView = (SurfaceView) findViewById(R.id.sv_preview);
        addListener(R.id.rl_return);
        if (!hasCameraPermission()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a pause the surface may still exist, so no new surfaceCreated will arrive; open
        // the camera directly in that case.
        if (mHasSurface) {
            initCamera(mSurfaceView.getHolder());
        } else {
            mSurfaceView.getHolder().addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        // The handler is stopped before the camera is released, because it stops the preview
        // through that camera.
        closeCamera();
        // With a live surface the callback stays registered so surfaceDestroyed can still clear
        // mHasSurface.
        if (!mHasSurface) {
            mSurfaceView.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Answering here means a back press, the return button, a denied permission and a decode
        // all reply to the call; only a stored scan value makes it a success.
        CC.sendCCResult(mCallId, mScanValue != null
                ? CCResult.success("camera_key_scan_code_value", mScanValue) : CCResult.error("no code scanned"));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_return) {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If granted while no surface exists yet, surfaceCreated opens the camera later.
        if (hasCameraPermission()) {
            if (mHasSurface) {
                initCamera(mSurfaceView.getHolder());
            }
        } else {
            ToastHelper.showToast(getS(R.string.camera_no_permission));
            finish();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!mHasSurface) {
            mHasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHasSurface = false;
    }

    /**
     * 扫到内容：记下并关闭页面
     */
    public void handleDecode(String text) {
        mScanValue = text;
        finish();
    }

    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private void initCamera(SurfaceHolder holder) {
        // Guards against a second open, since several callbacks reach this, and against opening
        // while the permission request is still unanswered.
        if (mCamera != null || !hasCameraPermission()) {
            return;
        }
        mCamera = Camera.open();
        try {
            mCamera.setPreviewDisplay(holder);
        } catch (IOException e) {
            LogUtil.e("相机预览失败：" + e.getMessage());
        }
        // Turns only the on-screen preview by 90 degrees; the frames given to the decoder keep the
        // camera's own orientation.
        mCamera.setDisplayOrientation(90);
        // Building the handler starts the preview and the decode loop at once.
        mHandler = new CaptureActivityHandler(this, mCamera);
    }

    private void closeCamera() {
        if (mHandler != null) {
            // Waits up to half a second for the decode thread to end and drops queued results, so
            // handleDecode is not reached after this.
            mHandler.quitSynchronously();
            mHandler = null;
        }
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }
}
