/*
 * Implements ImagePicker's ImageLoader. displayImage resets the view and starts a background
 * decode, and decode chooses between a URL stream and a file by the path's prefix. The result
 * comes back on the main thread, where the tag set at the start decides whether it is still
 * wanted. Failures are only logged.
 */
package cn.zalvotec.device.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.base.utils.LogUtil;

import com.lzy.imagepicker.loader.ImageLoader;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * ImagePicker's loader for the photo screen: decodes a server URL or a local path off the main
 * thread. The view keeps the path as its tag, so a recycled cell drops a late bitmap of another
 * photo.
 */
public class PhotoImageLoader implements ImageLoader {

    @SuppressLint("CheckResult")
    @Override
    public void displayImage(Activity activity, final String path, final ImageView imageView, int width, int height) {
        // Tagging before clearing and before the empty check means an earlier pending bitmap for
        // this view stops matching, even when this path is empty.
        imageView.setTag(path);
        imageView.setImageDrawable(null);
        if (path == null || path.isEmpty()) {
            return;
        }
        Flowable.fromCallable(() -> decode(path))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap bitmap) throws Exception {
                        // If a later displayImage on this view replaced the tag, this bitmap is
                        // dropped and the view keeps the newer request's result.
                        if (path.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.e(path + " " + throwable.getMessage());
                    }
                });
    }

    private static Bitmap decode(String path) throws IOException {
        Bitmap bitmap;
        if (path.startsWith("http://") || path.startsWith("https://")) {
            try (InputStream in = new URL(path).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            }
        } else {
            bitmap = BitmapFactory.decodeFile(path);
        }
        // BitmapFactory returns null for data it cannot decode; throwing sends that case to the
        // error consumer, which logs it.
        if (bitmap == null) {
            throw new IOException("not an image");
        }
        return bitmap;
    }
}
