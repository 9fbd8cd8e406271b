/*
 * Binds company events to list rows, each with an optional title and a bulleted label text.
 */
package com.lorneza.app.fragment.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorneza.app.R;
import com.lorneza.app.model.quote.StockDetail;
import com.lorneza.app.view.listview.BaseAdapter;

public class StockEventAdapter extends BaseAdapter<StockDetail.StockEvent> {

    public StockEventAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EventItemHolder holder;

        if (convertView == null) {
            holder = new EventItemHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_event, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.company_title);
            holder.label = (TextView) convertView.findViewById(R.id.company_label);
            convertView.setTag(holder);
        } else {
            holder = (EventItemHolder) convertView.getTag();
        }

        StockDetail.StockEvent event = getItem(position);
        // An empty or null title hides the view; otherwise it is made visible again, since a
        // recycled row may have had it hidden.
        if(TextUtils.isEmpty(event.getTitle())){
            holder.title.setVisibility(View.GONE);
        }else{
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(event.getTitle());
        }

        // Labels joined by && become one bulleted line each, every line ending in a newline; e.g.
        // A&&B gives two lines, with the stock_detail_company_dot text before A and before B. A
        // label without && is formatted once through str_with_str with that same text and the
        // label.
        String[] labels = event.getLabel().split("&&");
        if (labels.length > 1) {
            StringBuilder builder = new StringBuilder();
            for (String label : labels) {
                builder.append(getContext().getString(R.string.stock_detail_company_dot)).append(label).append("\n");
            }
            holder.label.setText(builder);
        } else {
            String s = getContext().getString(R.string.stock_detail_company_dot);
            holder.label.setText(getContext().getString(R.string.str_with_str, s, event.getLabel()));
        }

        return convertView;
    }

    /**
     * Static, so it holds no reference to the adapter; one instance is kept in each row's tag.
     */
    private static class EventItemHolder {
        TextView title; // 标题
        TextView label; // 标签
    }
}
