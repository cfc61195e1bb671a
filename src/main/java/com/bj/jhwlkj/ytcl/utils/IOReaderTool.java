package com.bj.jhwlkj.ytcl.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * App version and raw-resource text helpers.
 */
public class IOReaderTool {

    /**
     * The installed versionName.
     */
    public static String getCurrentVersion(Context context) throws PackageManager.NameNotFoundException {
        // This is the string ComponentUpdate compares with the server's Version.
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    /**
     * A raw resource read as UTF-8 text; an empty string if it cannot be read.
     */
    public static String getAssets2String(Context context, int rawResId) {
        try (InputStream in = context.getResources().openRawResource(rawResId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read gives -1 only at the end of the stream, and n may be less than the buffer size.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoding once after all reads keeps a multi-byte character split between two reads
            // whole.
            return out.toString("UTF-8");
        } catch (IOException e) {
            // Covers read and close failures; an unknown id throws Resources.NotFoundException,
            // which is not an IOException and is not caught here.
            return "";
        }
    }
}
