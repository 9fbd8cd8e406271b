/*
 * Fills list_item_ipo_listed rows of a ListView with listed IPO entries: name, symbol, exchange,
 * price range, listing date and subscription multiples. getView inflates and configures a row only
 * when no recycled view is offered, and caches its TextViews in a ListedViewHolder stored as the
 * view's tag. Later calls take that holder back from the tag and only rebind text through
 * bindItem.
 */
package com.lorneza.app.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorneza.app.R;
import com.lorneza.app.model.ipo.IpoListInfo;
import com.lorneza.app.view.listview.BaseAdapter;

public class IpoListedAdapter extends BaseAdapter<IpoListInfo> {

    public IpoListedAdapter(Context context) {
        super(context);
    }

    /**
     * Tells the ListView that ids from getItemId keep identifying the same items across data
     * changes.
     */
    @Override
    public boolean hasStableIds() {
        return true ;
    }

    @Override
    public long getItemId(int position) {
        // The id is the item's hashCode widened to long, so how stable it is depends on how
        // IpoListInfo defines hashCode.
        return  getItem(position).hashCode() ;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListedViewHolder holder ;
        if(convertView == null) {
            holder = new ListedViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_ipo_listed, parent , false);
            holder.nameText = (TextView) convertView.findViewById(R.id.list_item_stock_name) ;
            holder.symbolText = (TextView) convertView.findViewById(R.id.list_item_stock_symbol) ;
            holder.exchangeText = (TextView) convertView.findViewById(R.id.list_item_stock_exchange) ;
            holder.priceText= (TextView) convertView.findViewById(R.id.list_item_issue_price) ;
            // Two lines leave room for a price range that wraps.
            holder.priceText.setLines(2);
            holder.dateText = (TextView) convertView.findViewById(R.id.list_item_stock_date);
            holder.multiplesText = (TextView) convertView.findViewById(R.id.list_item_stock_multi);
            // The row layout also carries last-price and rate sections; this list hides them and
            // shows the date and multiples sections instead. This happens only at inflation
            // because recycled rows keep these settings.
            convertView.findViewById(R.id.list_item_last_price_layout).setVisibility(View.GONE);
            convertView.findViewById(R.id.list_item_stock_rate_layout).setVisibility(View.GONE);
            convertView.findViewById(R.id.list_item_stock_date_layout).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.list_item_stock_multi_layout).setVisibility(View.VISIBLE);
            convertView.setTag(holder);
        } else {
            holder = (ListedViewHolder) convertView.getTag() ;
        }
        bindItem(holder, getItem(position)) ;
        return convertView;
    }

    private void bindItem(ListedViewHolder holder, IpoListInfo data) {
        // A null holder skips binding and the row is returned unchanged.
        if(holder != null) {
            holder.nameText.setText(data.getName());
            holder.symbolText.setText(data.getProduct_code());
            holder.exchangeText.setText(data.getExchange_code());
            holder.priceText.setText(data.getTrue_price_range());
            holder.dateText.setText(data.getTrue_listing_date());
            holder.multiplesText.setText(data.getSub_multiples());
        }
    }

    /**
     * Caches the row's TextViews so rebinding avoids repeated findViewById lookups.
     */
    private class ListedViewHolder {
        TextView nameText ;
        TextView symbolText ;
        TextView exchangeText ;
        TextView priceText ;
        TextView dateText ;
        TextView multiplesText ;
    }

}
