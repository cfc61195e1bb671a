/*
 * Presents the inner adapter's rows at the same positions. When a foot view is set, it adds one
 * extra row whose index equals the inner count. View types, holder creation and binding are
 * forwarded to the inner adapter for every row except that one.
 */
package cn.zalvotec.device.widget.refresh;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Wraps an adapter and adds an optional footer row after its items; RefreshLayout puts its
 * load-more state there.
 */
public class HeaderAndFooterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The footer's view type; an inner adapter using this same value would have its rows mistaken
     * for the footer.
     */
    private static final int TYPE_FOOTER = Integer.MAX_VALUE - 1;

    private RecyclerView.Adapter mInnerAdapter;
    private View mFootView;

    public HeaderAndFooterWrapper(RecyclerView.Adapter adapter) {
        this.mInnerAdapter = adapter;
    }

    /**
     * Shows the view as the last row, or removes the footer when null.
     */
    public void setFootView(View footView) {
        mFootView = footView;
        notifyDataSetChanged();
    }

    private boolean isFooter(int position) {
        return mFootView != null && position == mInnerAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return isFooter(position) ? TYPE_FOOTER : mInnerAdapter.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            // A view can have only one parent; detaching it lets the same foot view be reattached
            // when a new holder is created.
            if (mFootView.getParent() != null) {
                ((ViewGroup) mFootView.getParent()).removeView(mFootView);
            }
            return new RecyclerView.ViewHolder(mFootView) {
            };
        }
        return mInnerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!isFooter(position)) {
            mInnerAdapter.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        // Example: 10 inner items and a foot view give 11 rows, with the footer at position 10.
        return mInnerAdapter.getItemCount() + (mFootView == null ? 0 : 1);
    }
}
