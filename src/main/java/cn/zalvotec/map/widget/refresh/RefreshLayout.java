package cn.zalvotec.map.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The device module's pull-to-refresh and load-more layout, under the name the map screens use.
 */
public class RefreshLayout extends cn.zalvotec.device.widget.refresh.RefreshLayout {

    public RefreshLayout(Context context) {
        super(context);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
