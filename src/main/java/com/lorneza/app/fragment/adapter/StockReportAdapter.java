/*
 * Binds stock report events into the same row layout as the news list, showing event name and
 * date. The title is dimmed once a report is read.
 */
package com.lorneza.app.fragment.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lorneza.app.R;
import com.lorneza.app.model.quote.StockReport;
import com.lorneza.app.view.recyleview.BaseRecyclerAdapter;
import com.lorneza.app.view.recyleview.BaseViewHolder;

public class StockReportAdapter extends BaseRecyclerAdapter<StockReport> {

    public StockReportAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses list_item_stock_news, so the ids used below are the news layout's ids.
        return BaseViewHolder.createViewHolder(parent.getContext(), parent, R.layout.list_item_stock_news);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, final int position) {
        StockReport report = getItem(position);
        holder.setText(R.id.list_stock_news_title, report.getEventName());
        holder.setText(R.id.list_stock_news_date, report.getEventDate());
        // The layout's image is hidden for every report.
        holder.setVisibility(R.id.list_stock_news_image, View.GONE);
        // Read reports use the content colour and unread ones the title colour, matching the news
        // list.
        if (report.isRead()) {
            holder.setTextColor(R.id.list_stock_news_title, getThemeAttrColor(R.attr.commonTextContent));
        } else {
            holder.setTextColor(R.id.list_stock_news_title, getThemeAttrColor(R.attr.commonTextTitle));
        }
        // The tap handler is reset on each bind and forwards the bound position to
        // onItemClickListener if one is set.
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
