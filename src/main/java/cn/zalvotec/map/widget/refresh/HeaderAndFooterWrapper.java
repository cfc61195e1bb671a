package cn.zalvotec.map.widget.refresh;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The device module's footer-row wrapper, under the name the map screens use.
 */
public class HeaderAndFooterWrapper extends cn.zalvotec.device.widget.refresh.HeaderAndFooterWrapper {

    public HeaderAndFooterWrapper(RecyclerView.Adapter adapter) {
        super(adapter);
    }
}
