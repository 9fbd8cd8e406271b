package com.lorneza.app.view.listview;

import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import java.util.List;

/**
 * Wraps a BaseAdapter and adds a footer row while more pages exist. In pull mode the next page is
 * asked for when the footer scrolls into view; otherwise when the footer is tapped. A load runs
 * until addMoreData or setHasMore ends it.
 */
public class LoadMoreAdapter<T> extends android.widget.BaseAdapter implements AbsListView.OnScrollListener {

    private static final String TEXT_MORE = "点击加载更多";
    private static final String TEXT_LOADING = "正在加载...";

    private final BaseAdapter<T> adapter;
    private OnLoadMoreListener onLoadMoreListener;
    private AbsListView.OnScrollListener onScrollListener;
    private boolean hasMore;
    private boolean loading;
    private boolean pullMode;

    public LoadMoreAdapter(BaseAdapter<T> adapter) {
        this.adapter = adapter;
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    /** Listens to the list's scrolling; the list's own scroll listener goes to setOnScrollListener. */
    public void setAbsListView(AbsListView absListView) {
        absListView.setOnScrollListener(this);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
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

    /** Appends a loaded page to the wrapped adapter and ends the running load. */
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
        notifyDataSetChanged();
        onLoadMoreListener.onLoadMore();
    }

    private boolean isFooter(int position) {
        return hasMore && position == adapter.getCount();
    }

    @Override
    public int getCount() {
        return adapter.getCount() + (hasMore ? 1 : 0);
    }

    /** The wrapped item, or null for the footer. */
    @Override
    public Object getItem(int position) {
        return isFooter(position) ? null : adapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return isFooter(position) ? -1 : adapter.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return adapter.hasStableIds();
    }

    @Override
    public int getViewTypeCount() {
        return adapter.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return isFooter(position) ? adapter.getViewTypeCount() : adapter.getItemViewType(position);
    }

    @Override
    public boolean isEnabled(int position) {
        return !isFooter(position) && adapter.isEnabled(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!isFooter(position)) {
            return adapter.getView(position, convertView, parent);
        }
        TextView footer = convertView instanceof TextView ? (TextView) convertView : createFooter(parent);
        footer.setText(loading || pullMode ? TEXT_LOADING : TEXT_MORE);
        return footer;
    }

    private TextView createFooter(ViewGroup parent) {
        TextView footer = new TextView(parent.getContext());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                parent.getResources().getDisplayMetrics());
        footer.setPadding(padding, padding, padding, padding);
        footer.setGravity(Gravity.CENTER);
        footer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        return footer;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (onScrollListener != null) {
            onScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (onScrollListener != null) {
            onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // The footer is the list's last row; in pull mode its coming into view starts the load.
        if (pullMode && hasMore && !loading && visibleItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loadMore();
        }
    }
}
