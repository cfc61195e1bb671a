/*
 * Decodes QR codes on its own looper thread. The scan loop gets the thread's handler through
 * getHandler and posts DECODE messages that carry a frame and its size, and each one is answered
 * on the result handler. One reader is reused and reset after every frame.
 */
package cn.zalvotec.camera.zxing.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Decodes preview frames (NV21: the luminance plane first) for QR codes off the main thread:
 * DECODE answers the scan loop with DECODE_SUCCEEDED and the text, or DECODE_FAILED; QUIT ends it.
 */
public class DecodeThread extends HandlerThread implements Handler.Callback {

    private final Handler mResultHandler;
    private final QRCodeReader mReader = new QRCodeReader();
    private Handler mHandler;

    public DecodeThread(Handler resultHandler) {
        super("decode");
        mResultHandler = resultHandler;
    }

    /**
     * Lazy and synchronized so the handler is made once; getLooper waits for the looper, so the
     * thread must be started first.
     */
    public synchronized Handler getHandler() {
        if (mHandler == null) {
            mHandler = new Handler(getLooper(), this);
        }
        return mHandler;
    }

    @Override
    public boolean handleMessage(Message message) {
        if (message.what == ZxinCons.DECODE) {
            decode((byte[]) message.obj, message.arg1, message.arg2);
        } else if (message.what == ZxinCons.QUIT) {
            quit();
        }
        return true;
    }

    private void decode(byte[] data, int width, int height) {
        // The crop covers the whole frame, so data must hold at least width times height luminance
        // bytes.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            String text = mReader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            Message.obtain(mResultHandler, ZxinCons.DECODE_SUCCEEDED, text).sendToTarget();
        } catch (ReaderException e) {
            Message.obtain(mResultHandler, ZxinCons.DECODE_FAILED).sendToTarget();
        } finally {
            // Clears any state the reader keeps, so the next frame starts fresh whether this one
            // succeeded or failed.
            mReader.reset();
        }
    }
}
