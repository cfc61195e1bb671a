package cn.zalvotec.camera.zxing.utils;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.zalvotec.camera.ui.CaptureActivity;

/**
 * The scan loop on the main thread: asks the camera for one preview frame at a time, hands it to
 * the decode thread, and asks again after a frame without a code, until one holds a code.
 */
public class CaptureActivityHandler extends Handler implements Camera.PreviewCallback {

    private final CaptureActivity mActivity;
    private final Camera mCamera;
    private final DecodeThread mDecodeThread;
    private boolean mFrameWanted;

    public CaptureActivityHandler(CaptureActivity activity, Camera camera) {
        // Uses the main looper so handleDecode, and with it finish(), runs on the main thread.
        super(Looper.getMainLooper());
        mActivity = activity;
        mCamera = camera;
        mDecodeThread = new DecodeThread(this);
        mDecodeThread.start();
        // The preview must be running before a one-shot callback can deliver a frame.
        mCamera.startPreview();
        sendEmptyMessage(ZxinCons.RESTART_PREVIEW);
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case ZxinCons.RESTART_PREVIEW:
            case ZxinCons.DECODE_FAILED:
                // One frame is requested per message, so at most one frame waits for decoding at a
                // time.
                mFrameWanted = true;
                mCamera.setOneShotPreviewCallback(this);
                break;
            case ZxinCons.DECODE_SUCCEEDED:
                // The activity finishes here, so no further frame is requested.
                mActivity.handleDecode((String) message.obj);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Only the frame asked for is decoded; the next one is asked for when this one fails.
        if (mFrameWanted) {
            mFrameWanted = false;
            Camera.Size size = camera.getParameters().getPreviewSize();
            // arg1 and arg2 carry the preview width and height, and obj carries the frame bytes.
            mDecodeThread.getHandler().obtainMessage(ZxinCons.DECODE, size.width, size.height, data).sendToTarget();
        }
    }

    /**
     * Stops the preview and the decode thread; results still on their way are dropped.
     */
    public void quitSynchronously() {
        mFrameWanted = false;
        mCamera.stopPreview();
        mDecodeThread.getHandler().sendEmptyMessage(ZxinCons.QUIT);
        try {
            // Waits at most 500 ms for the decode thread to end. An interrupt is restored for the
            // caller.
            mDecodeThread.join(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Removes answers the decode thread posted before it stopped.
        removeMessages(ZxinCons.DECODE_SUCCEEDED);
        removeMessages(ZxinCons.DECODE_FAILED);
    }
}
