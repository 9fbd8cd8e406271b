package com.lorneza.app.view.recyleview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Wraps a BaseRecyclerAdapter and adds a footer row while more pages exist. In pull mode the next
 * page is asked for when the footer scrolls into view; otherwise when the footer is tapped. A load
 * runs until addData, addMoreData or setHasMore ends it.
 */
public class LoadMoreRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Told when the next page is wanted. */
    public interface OnLoadMoreListener {

        void onLoadMore();
    }

    private static final int ITEM_TYPE_FOOTER = Integer.MAX_VALUE - 1;
    private static final String TEXT_MORE = "点击加载更多";
    private static final String TEXT_LOADING = "正在加载...";

    private final BaseRecyclerAdapter<T> adapter;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean hasMore;
    private boolean loading;
    private boolean pullMode;

    public LoadMoreRecyclerAdapter(BaseRecyclerAdapter<T> adapter) {
        this.adapter = adapter;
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
                notifyDataSetChanged();
            }
        });
    }

    /** Watches the list's scrolling; in pull mode the last row coming into view loads more. */
    public void setRecyclerView(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
                if (pullMode && hasMore && !loading && layoutManager instanceof LinearLayoutManager
                        && ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() >= getItemCount() - 1) {
                    loadMore();
                }
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void setIsPullMode(boolean pullMode) {
        this.pullMode = pullMode;
    }

    public boolean isPullMode() {
        return pullMode;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public boolean isLoading() {
        return loading;
    }

    /** Ends the running load and shows or hides the footer. */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        this.loading = false;
        notifyDataSetChanged();
    }

    /** Replaces the rows with a first page and ends the running load. */
    public void addData(List<T> data) {
        loading = false;
        adapter.clearAddAll(data);
    }

    /** Appends a loaded page and ends the running load. */
    public void addMoreData(List<T> data) {
        loading = false;
        adapter.addAll(data);
    }

    /** Asks the listener for the next page unless one is loading or there is none. */
    public void loadMore() {
        if (!hasMore || loading || onLoadMoreListener == null) {
            return;
        }
        loading = true;
        notifyItemChanged(adapter.getItemCount());
        onLoadMoreListener.onLoadMore();
    }

    private boolean isFooter(int position) {
        return hasMore && position == adapter.getItemCount();
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount() + (hasMore ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return isFooter(position) ? ITEM_TYPE_FOOTER : adapter.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != ITEM_TYPE_FOOTER) {
            return adapter.onCreateViewHolder(parent, viewType);
        }
        TextView footer = new TextView(parent.getContext());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                parent.getResources().getDisplayMetrics());
        footer.setPadding(padding, padding, padding, padding);
        footer.setGravity(Gravity.CENTER);
        footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        return new BaseViewHolder(footer);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isFooter(position)) {
            ((TextView) holder.itemView).setText(loading || pullMode ? TEXT_LOADING : TEXT_MORE);
            return;
        }
        adapter.onBindViewHolder((BaseViewHolder) holder, position);
    }
}
