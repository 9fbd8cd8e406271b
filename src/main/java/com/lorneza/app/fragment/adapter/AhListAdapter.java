/*
 * Fills ListView rows for AhInfo items, each showing a name, symbol, price and rate for its
 * Hk_stock and Hs_stock, and a premium. getView inflates list_item_ah or recycles a row and hands
 * its tag-held holder to bindItem. bindItem is the only place text and colors are set, and
 * refreshItem reuses it to redraw one visible row in place without rebuilding the list.
 */
package com.lorneza.app.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorneza.app.R;
import com.lorneza.app.model.quote.AhListInfo;
import com.lorneza.app.stock.model.Stock;
import com.lorneza.app.stock.quote2.QuoteUtils;
import com.lorneza.app.stock.widget.theme.BaseTheme;
import com.lorneza.app.stock.widget.theme.ThemeFactory;
import com.lorneza.app.view.listview.BaseAdapter;

public class AhListAdapter extends BaseAdapter<AhListInfo.AhInfo> {
    /**
     * The default theme maps a change value to a quote text color and is used for rates and the
     * premium.
     */
    private BaseTheme theme = ThemeFactory.instance().getDefaultTheme();

    public AhListAdapter(Context context) {
        super(context);
    }

    /**
     * With stable ids, the ListView can keep identifying rows across data changes. The ids come
     * from each item's hashCode, so items with equal hash codes share an id.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AhViewHolder viewHolder;
        // A new row gets its seven TextViews cached once in a holder set as the tag. A recycled
        // row reuses that tag, so every row must come from this method.
        if (convertView == null) {
            viewHolder = new AhViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_ah, parent, false);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.list_item_stock_name);
            viewHolder.symbolView = (TextView) convertView.findViewById(R.id.list_item_stock_symbol);
            viewHolder.hPriceView = (TextView) convertView.findViewById(R.id.list_item_h_stock_price);
            viewHolder.hRateView = (TextView) convertView.findViewById(R.id.list_item_h_stock_rate);
            viewHolder.aPriceView = (TextView) convertView.findViewById(R.id.list_item_a_stock_price);
            viewHolder.aRateView = (TextView) convertView.findViewById(R.id.list_item_a_stock_rate);
            viewHolder.premiumView = (TextView) convertView.findViewById(R.id.list_item_stock_premium);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AhViewHolder) convertView.getTag();
        }
        bindItem(convertView, viewHolder, getItem(position));
        return convertView;
    }

    /**
     * A null holder or item makes this a no-op. Each stock's views are written only when that
     * Stock is non-null. A recycled row whose new item lacks one side therefore keeps the earlier
     * item's text and colors on that side.
     */
    private void bindItem(View itemView, AhViewHolder viewHolder, AhListInfo.AhInfo item) {
        if (viewHolder != null && item != null) {
            Stock hStock = item.getHk_stock();
            Stock aStock = item.getHs_stock();
            viewHolder.nameView.setText(item.getName());
            viewHolder.symbolView.setText(item.getSymbol());
            if (hStock != null) {
                // A zero last price shows "--" for both price and rate. Otherwise the rate becomes
                // a signed percent with 2 decimals, and the price is grouped using the stock's own
                // decimal count.
                if (QuoteUtils.isZero(hStock.getLastPrice())) {
                    viewHolder.hRateView.setText("--");
                    viewHolder.hPriceView.setText("--");
                } else {
                    viewHolder.hRateView.setText(QuoteUtils.formatSignedPercent(hStock.getRate(), 2));
                    viewHolder.hPriceView.setText(QuoteUtils.formatGrouped(hStock.getLastPrice(), hStock.getDecimalBitNum()));
                }
                // The price uses the content color when quote status equals 6 and the title color
                // otherwise. The rate color follows the sign of the change through the theme.
                viewHolder.hPriceView.setTextColor(hStock.getQuoteStatus() == 6 ? getThemeAttrColor(R.attr.commonTextContent)
                        : getThemeAttrColor(R.attr.commonTextTitle));
                viewHolder.hRateView.setTextColor(theme.getQuoteTextColor(hStock.getChange()));
            }
            if (aStock != null) {
                if (QuoteUtils.isZero(aStock.getLastPrice())) {
                    viewHolder.aRateView.setText("--");
                    viewHolder.aPriceView.setText("--");
                } else {
                    viewHolder.aRateView.setText(QuoteUtils.formatSignedPercent(aStock.getRate(), 2));
                    viewHolder.aPriceView.setText(QuoteUtils.formatGrouped(aStock.getLastPrice(), aStock.getDecimalBitNum()));
                }
                viewHolder.aPriceView.setTextColor(aStock.getQuoteStatus() == 6 ? getThemeAttrColor(R.attr.commonTextContent)
                        : getThemeAttrColor(R.attr.commonTextTitle));
                viewHolder.aRateView.setTextColor(theme.getQuoteTextColor(aStock.getChange()));
            }
            // The premium is always written and colored, whether or not either stock is present.
            viewHolder.premiumView.setText(QuoteUtils.formatSignedPercent(item.getPremium(), 2));
            viewHolder.premiumView.setTextColor(theme.getQuoteTextColor(item.getPremium()));
        }
    }

    /**
     * Redraws one item only while its row is on screen. indexOf finds the item by equals, and the
     * child index is that position minus the first visible position. For example, with first
     * visible 10 and the item at 12, child 2 is rebound. An absent item gives -1, which is below
     * any visible position, so nothing happens. The same is true for a child with no holder tag.
     */
    public void refreshItem(ListView listView, AhListInfo.AhInfo item) {
        View itemView;
        if (item == null) {
            return;
        }
        int position = getItems().indexOf(item);
        if (position < listView.getFirstVisiblePosition() || position > listView.getLastVisiblePosition() || (itemView = listView.getChildAt(position - listView.getFirstVisiblePosition())) == null || itemView.getTag() == null) {
            return;
        }
        bindItem(itemView, (AhViewHolder) itemView.getTag(), item);
    }

    class AhViewHolder {
        TextView aPriceView;
        TextView aRateView;
        TextView hPriceView;
        TextView hRateView;
        TextView nameView;
        TextView premiumView;
        TextView symbolView;
    }
}
