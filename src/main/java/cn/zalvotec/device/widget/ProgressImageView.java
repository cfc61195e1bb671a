/*
 * An AppCompatImageView with only the code and XML-inflation constructors, adding no behaviour of
 * its own.
 */
package cn.zalvotec.device.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image cell of the photo grid (item_device_photo_upload).
 */
public class ProgressImageView extends AppCompatImageView {

    public ProgressImageView(Context context) {
        super(context);
    }

    public ProgressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
