/*
 * Binds stock news items into recycler rows, each with a title and a date line of creation time
 * and media. Titles of items already read are dimmed.
 */
package com.lorneza.app.fragment.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lorneza.app.R;
import com.lorneza.app.model.quote.StockNews;
import com.lorneza.app.view.recyleview.BaseRecyclerAdapter;
import com.lorneza.app.view.recyleview.BaseViewHolder;

public class StockNewsAdapter extends BaseRecyclerAdapter<StockNews> {

    public StockNewsAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return BaseViewHolder.createViewHolder(parent.getContext(), parent, R.layout.list_item_stock_news);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, final int position) {
        StockNews news = getItem(position);
        holder.setText(R.id.list_stock_news_title, news.getTitle());
        // Time and media share one date view, joined by three spaces.
        holder.setText(R.id.list_stock_news_date, news.getCtime_str() + "   " + news.getMedia());
        // The shared news layout has an image view, and this list hides it on every row.
        holder.setVisibility(R.id.list_stock_news_image, View.GONE);
        if (news.isRead()) {
            holder.setTextColor(R.id.list_stock_news_title, getThemeAttrColor(R.attr.commonTextContent));
        } else {
            holder.setTextColor(R.id.list_stock_news_title, getThemeAttrColor(R.attr.commonTextTitle));
        }
        // Clicks go to the inherited onItemClickListener with the position captured at bind time.
        // Nothing happens if no listener is set.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClicked(v, position);
                }
            }
        });
    }
}
