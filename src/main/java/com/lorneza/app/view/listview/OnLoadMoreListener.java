package com.lorneza.app.view.listview;

/** Told when a LoadMoreAdapter wants the next page. */
public interface OnLoadMoreListener {

    void onLoadMore();
}
