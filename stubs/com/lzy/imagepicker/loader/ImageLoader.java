// Stand-in for the lzy ImagePicker library (image picking): a small working replacement.
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

/**
 * Draws an image, given by a local path or a URL, into a view; the app supplies it.
 */
public interface ImageLoader {

    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);
}
