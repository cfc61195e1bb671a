package cn.zalvotec.device.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.zalvotec.base.utils.ScreenUtil;
import cn.zalvotec.device.R;

/**
 * Pull-to-refresh around a RecyclerView that also asks its OnLoadListener for more when the list
 * is scrolled up to its end; the listener decides whether a load is due. The loading and no-more
 * states show as a footer row when the list's adapter is a HeaderAndFooterWrapper.
 */
public class RefreshLayout extends SwipeRefreshLayout {

    public interface OnLoadListener {
        void onLoad();
    }

    private OnLoadListener mOnLoadListener;
    private RecyclerView mRecyclerView;
    private TextView mFootView;

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFootView = new TextView(context);
        mFootView.setGravity(Gravity.CENTER);
        // RecyclerView.LayoutParams because the view becomes a list row, 40dp high.
        mFootView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ScreenUtil.dip2px(context, 40)));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Every direct RecyclerView child gets the scroll listener. The last one found is the list
        // whose footer changes.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RecyclerView) {
                mRecyclerView = (RecyclerView) child;
                mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        // dy > 0 means the content moved toward its end. This can fire on several
                        // scroll events in a row, so the listener must ignore repeat loads.
                        if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                            load();
                        }
                    }
                });
            }
        }
    }

    private void load() {
        // No load-more while a pull refresh is running. The footer is shown before onLoad, so a
        // setNoMoreData called inside onLoad wins.
        if (mOnLoadListener != null && !isRefreshing()) {
            setLoading(true);
            mOnLoadListener.onLoad();
        }
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        mOnLoadListener = onLoadListener;
    }

    /**
     * Shows or hides the loading footer; hiding it also clears a no-more-data footer.
     */
    public void setLoading(boolean loading) {
        mFootView.setText(R.string.refresh_loading);
        showFooter(loading);
    }

    /**
     * Ends loading and tells that everything is shown, until the next setLoading.
     */
    public void setNoMoreData() {
        mFootView.setText(R.string.refresh_no_more_data);
        showFooter(true);
    }

    private void showFooter(boolean show) {
        // Does nothing before inflation has found a RecyclerView, or when its adapter is not a
        // HeaderAndFooterWrapper.
        if (mRecyclerView != null && mRecyclerView.getAdapter() instanceof HeaderAndFooterWrapper) {
            ((HeaderAndFooterWrapper) mRecyclerView.getAdapter()).setFootView(show ? mFootView : null);
        }
    }
}
