/*
 * Adds load-more to SwipeRefreshLayout: after inflation it hooks the scroll events of each
 * ListView child, and when the last row comes into view it raises mLoading and calls the listener.
 * mLoading then blocks further calls until the owner calls setLoading(false), typically after
 * appending rows.
 */
package cn.zalvotec.msg.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh around a ListView that also asks for more when the list is scrolled to its last
 * row; setLoading(false) ends that.
 */
public class RefreshLayout extends SwipeRefreshLayout {

    public interface OnLoadListener {
        void onLoad();
    }

    private OnLoadListener mOnLoadListener;
    /**
     * Keeps onLoad from firing again on every scroll event while a page is in flight; only
     * setLoading clears it.
     */
    private boolean mLoading;

    public RefreshLayout(Context context) {
        super(context);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLoadListener(OnLoadListener listener) {
        mOnLoadListener = listener;
    }

    public void setLoading(boolean loading) {
        mLoading = loading;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after inflation so children declared in XML exist; a ListView added later in code
        // gets no listener, and any scroll listener set on it earlier is replaced.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ListView) {
                ((ListView) getChildAt(i)).setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                    }

                    @Override
                    public void onScroll(AbsListView view, int first, int visible, int total) {
                        // Example: total 20, first 14, visible 6 gives 20 >= 20, so a load starts;
                        // total 0 keeps an empty list from triggering, and an active pull refresh
                        // suppresses it.
                        if (total > 0 && first + visible >= total && !mLoading && !isRefreshing()
                                && mOnLoadListener != null) {
                            mLoading = true;
                            mOnLoadListener.onLoad();
                        }
                    }
                });
            }
        }
    }
}
