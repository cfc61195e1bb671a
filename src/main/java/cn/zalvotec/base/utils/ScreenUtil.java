package cn.zalvotec.base.utils;

import android.content.Context;

/**
 * Screen unit conversion.
 */
public class ScreenUtil {

    /**
     * dp to pixels, rounded to the nearest pixel (negative values too).
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // For example, 3.3 dp at density 1.5 is 4.95, which gives 5 px.
        return Math.round(dpValue * scale);
    }
}
