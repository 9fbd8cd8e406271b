/*
 * Lays positions out as headers, then the wrapped adapter's rows, then footers. Each header and
 * footer view gets its own view type. For those types onCreateViewHolder wraps the stored view in
 * a holder instead of inflating; every other type is created and bound by the wrapped adapter.
 * Adding a header or footer sends no change notice.
 */
package com.lorneza.app.view.recyleview;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows header views before and footer views after the rows of a wrapped adapter. The wrapped
 * adapter binds with its own positions (wrapper position minus the header count). Its change
 * notices are passed on unchanged, so an adapter that notifies rows names wrapper positions (as
 * PositionAdapter does through its header count).
 */
public class HeaderAndFooterWrapper<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type keys start here; the wrapped adapter's own view types must not equal any header or
     * footer key, since onCreateViewHolder checks these keys first.
     */
    private static final int BASE_ITEM_TYPE_HEADER = 100000;
    private static final int BASE_ITEM_TYPE_FOOTER = 200000;

    private final SparseArray<View> headerViews = new SparseArray<>();
    private final SparseArray<View> footerViews = new SparseArray<>();
    private final RecyclerView.Adapter innerAdapter;

    public HeaderAndFooterWrapper(RecyclerView.Adapter adapter) {
        this.innerAdapter = adapter;
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // A move is passed on as a full refresh.
                notifyDataSetChanged();
            }
        });
    }

    public void addHeaderView(View view) {
        // The key is the base plus the count so far: the first header gets 100000 and the second
        // 100001, so keys rise in adding order and keyAt(position) finds them.
        headerViews.put(headerViews.size() + BASE_ITEM_TYPE_HEADER, view);
    }

    public void addFootView(View view) {
        footerViews.put(footerViews.size() + BASE_ITEM_TYPE_FOOTER, view);
    }

    public int getHeadersCount() {
        return headerViews.size();
    }

    public int getFootersCount() {
        return footerViews.size();
    }

    private int getRealItemCount() {
        return innerAdapter.getItemCount();
    }

    private boolean isHeaderViewPos(int position) {
        return position < getHeadersCount();
    }

    private boolean isFooterViewPos(int position) {
        return position >= getHeadersCount() + getRealItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderViewPos(position)) {
            return headerViews.keyAt(position);
        } else if (isFooterViewPos(position)) {
            // With 2 headers, 5 rows and 1 footer, position 7 gives footer index 7 - 2 - 5 = 0,
            // key 200000.
            return footerViews.keyAt(position - getHeadersCount() - getRealItemCount());
        }
        // In that case wrapper positions 2 to 6 become the wrapped adapter's positions 0 to 4.
        return innerAdapter.getItemViewType(position - getHeadersCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = headerViews.get(viewType);
        if (view == null) {
            view = footerViews.get(viewType);
        }
        if (view != null) {
            // Wraps the stored view itself; no new view is inflated.
            return new BaseViewHolder(view);
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isHeaderViewPos(position) || isFooterViewPos(position)) {
            // Header and footer views are shown as added and need no binding.
            return;
        }
        innerAdapter.onBindViewHolder(holder, position - getHeadersCount());
    }

    @Override
    public int getItemCount() {
        // The total counts all three parts: 2 + 1 + 5 = 8 in the example above.
        return getHeadersCount() + getFootersCount() + getRealItemCount();
    }
}
