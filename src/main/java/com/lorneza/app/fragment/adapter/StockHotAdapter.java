/*
 * Adapts stocks into grid cells that show a name and a symbol with a short exchange suffix. Cell
 * taps are reported by position to an optional listener.
 */
package com.lorneza.app.fragment.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorneza.app.R;
import com.lorneza.app.stock.model.Stock;
import com.lorneza.app.view.listview.BaseAdapter;

public class StockHotAdapter extends BaseAdapter<Stock> {
    private OnItemClickListener listener;

    public StockHotAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GridViewHolder holder;
        if (convertView == null) {
            holder = new GridViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_stock, parent, false);
            holder.layout = convertView.findViewById(R.id.grid_item_layout);
            holder.name = (TextView) convertView.findViewById(R.id.grid_item_name);
            holder.symbol = (TextView) convertView.findViewById(R.id.grid_item_symbol);
            convertView.setTag(holder);
        } else {
            holder = (GridViewHolder) convertView.getTag();
        }

        Stock stock = getItem(position);
        holder.name.setText(stock.getName());
        // An exchange longer than one character is cut to its first two characters, so symbol
        // "AAPL" with exchange "NASDAQ" shows "AAPL.NA". An empty or one-character exchange is
        // appended whole after the dot.
        holder.symbol.setText(stock.getSymbol() + ((TextUtils.isEmpty(stock.getExchange()) || stock.getExchange().length() <= 1) ? "." + stock.getExchange() : "." + stock.getExchange().substring(0, 2)));
        // The listener is set again on each bind, so a recycled cell reports its current position.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
        return convertView;
    }

    /**
     * With no listener set, taps are ignored.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Cached cell views, stored as the convertView tag and reused on rebind.
     */
    class GridViewHolder {
        View layout;
        TextView name;
        TextView symbol;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
