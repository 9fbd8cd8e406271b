package com.lorneza.app.view.recyleview;

import android.view.View;

/** Told when a recycler row is clicked, with the row's position. */
public interface RecyclerItemClickListener {

    void onItemClicked(View view, int position);
}
