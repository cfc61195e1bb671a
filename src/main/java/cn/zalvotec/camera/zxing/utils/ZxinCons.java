/*
 * Distinct integer message codes for decoding, quitting, restarting the preview and returning a
 * scan result.
 */
package cn.zalvotec.camera.zxing.utils;

public interface ZxinCons {
    int DECODE = 13089;
    int DECODE_FAILED = 13090;
    int DECODE_SUCCEEDED = 13091;
    int QUIT = 13092;
    int RESTART_PREVIEW = 13093;
    int RETURN_SCAN_RESULT = 13094;
}
