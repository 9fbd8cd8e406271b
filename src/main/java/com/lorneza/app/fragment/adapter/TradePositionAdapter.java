/*
 * Shows one row per held Product: exchange badge, CFD marker, name, code, quantity and average
 * cost. When a quote Stock is attached, the row also shows profit, percentage change, market value
 * and last price. getView reads the expanded state from the base adapter's view select type (type
 * 1 shows the action bar). Row taps and the buy, sell and quote buttons only report the row
 * position to the PositionListener; the adapter never changes the select type itself. refreshItem
 * rebinds a single visible row in place through the same bindItem used by getView, for quote
 * updates.
 */
package com.lorneza.app.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorneza.app.R;
import com.lorneza.app.model.trade.Product;
import com.lorneza.app.stock.model.Stock;
import com.lorneza.app.stock.quote2.QuoteUtils;
import com.lorneza.app.stock.widget.theme.BaseTheme;
import com.lorneza.app.stock.widget.theme.ThemeFactory;
import com.lorneza.app.view.listview.BaseAdapter;

import mobi.brisatia.mobile.logging.Log;

public class TradePositionAdapter extends BaseAdapter<Product> {

    /**
     * When null, every click handler does nothing.
     */
    private PositionListener listener;
    /**
     * When false, the expand arrow and action bar are hidden for all rows, whatever the select
     * type.
     */
    private boolean showExpand = true;
    /**
     * Provides the text colour for a profit value's sign.
     */
    private BaseTheme theme;

    public TradePositionAdapter(Context context) {
        super(context);
        theme = ThemeFactory.instance().getDefaultTheme();
    }

    public TradePositionAdapter(Context context, boolean showExpand) {
        super(context);
        theme = ThemeFactory.instance().getDefaultTheme();
        this.showExpand = showExpand;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PositionHolder holder;
        if (null == convertView) {
            holder = new PositionHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_position, parent, false);
            holder.name = (TextView) convertView.findViewById(R.id.list_item_position_name);
            holder.code = (TextView) convertView.findViewById(R.id.list_item_position_code);
            holder.asset = (TextView) convertView.findViewById(R.id.list_item_position_asset);
            holder.exchange = (TextView) convertView.findViewById(R.id.list_item_position_exchange);
            holder.change = (TextView) convertView.findViewById(R.id.list_item_position_change);
            holder.rate = (TextView) convertView.findViewById(R.id.list_item_position_rate);
            holder.position = (TextView) convertView.findViewById(R.id.list_item_position_posi);
            holder.value = (TextView) convertView.findViewById(R.id.list_item_position_value);
            holder.cost = (TextView) convertView.findViewById(R.id.list_item_position_cost);
            holder.last = (TextView) convertView.findViewById(R.id.list_item_position_last);
            holder.expand = (ImageView) convertView.findViewById(R.id.list_item_position_expand);
            holder.actions = convertView.findViewById(R.id.list_item_position_actions);
            holder.buy = convertView.findViewById(R.id.list_item_position_buy);
            holder.sell = convertView.findViewById(R.id.list_item_position_sell);
            holder.quote = convertView.findViewById(R.id.list_item_position_quote);
            convertView.setTag(holder);
        } else {
            holder = (PositionHolder) convertView.getTag();
        }
        // Each item must be a non-null Product; its Stock may be null.
        bindItem(holder, getItem(position), getItem(position).getStock());
        if (showExpand) {
            holder.expand.setVisibility(View.VISIBLE);
            // Select type 1 marks the expanded row. Other rows keep the arrow INVISIBLE rather
            // than GONE, so it still takes up space in the layout.
            if (getItemViewSelectType(position) == 1) {
                holder.actions.setVisibility(View.VISIBLE);
                holder.expand.setVisibility(View.VISIBLE);
            } else {
                holder.actions.setVisibility(View.GONE);
                holder.expand.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.expand.setVisibility(View.GONE);
            holder.actions.setVisibility(View.GONE);
        }
        // Handlers are recreated on each bind because they capture this call's position, and a
        // recycled view may now show a different row.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (null != listener) {
                    listener.onExpand(position);
                }
            }
        });
        holder.buy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (null != listener) {
                    listener.onBuy(position);
                }
            }
        });
        holder.sell.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (null != listener) {
                    listener.onSell(position);
                }
            }
        });
        holder.quote.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (null != listener) {
                    listener.onQuote(position);
                }
            }
        });
        return convertView;
    }

    /**
     * Shared by getView and refreshItem. The quote-derived fields are written only when a Stock is
     * attached.
     */
    private void bindItem(PositionHolder holder, Product product, Stock stock) {
        holder.exchange.setText(product.getExchange());
        if (product.isUsExchange()) {
            holder.exchange.setBackgroundResource(R.drawable.bg_exchange_us);
        } else if (product.isHkExchange()) {
            holder.exchange.setBackgroundResource(R.drawable.bg_exchange_hk);
        } else {
            holder.exchange.setBackgroundResource(R.drawable.bg_exchange_hs);
        }
        // The marker appears only for the exact asset type "CfdOnStock"; INVISIBLE keeps its space
        // for other types.
        if ("CfdOnStock".equals(product.getAsset_type())) {
            holder.asset.setVisibility(View.VISIBLE);
        } else {
            holder.asset.setVisibility(View.INVISIBLE);
        }
        holder.name.setText(product.getName());
        holder.code.setText(product.getDisPlayCode());
        holder.position.setText(product.getQty());
        holder.cost.setText(QuoteUtils.formatVolume(product.getAvg_cost(), 3));
        if (null != stock) {
            // The sign of qty gives the position direction and feeds both the rate sign and the
            // profit.
            long qty = QuoteUtils.toLong(product.getQty());
            if (stock.getLastPrice() > 0) {
                // Per-share change is rounded to the stock's decimal places.
                double change = QuoteUtils.roundDoubleGrouped(stock.getLastPrice()
                    - QuoteUtils.toDouble(product.getAvg_cost()), stock.getDecimalBitNum());
                // Example: cost 10, last 11, qty 100 gives change 1, rate +10%, profit +100. With
                // qty -100, the rate is -10% and the profit is -100. A qty of 0 also takes the -1
                // factor.
                double rate = (qty > 0 ? 1 : -1) * (100.0 * change / QuoteUtils.toDouble(product.getAvg_cost()));
                double profit = change * qty;
                // Colour follows profit, not the per-share change, so a short position whose price
                // rose is coloured as a loss.
                holder.change.setTextColor(theme.getQuoteTextColor(profit));
                holder.rate.setTextColor(theme.getQuoteTextColor(profit));
                holder.change.setText(QuoteUtils.formatSigned(profit, 2));
                holder.rate.setText(QuoteUtils.formatSignedPercentSuffix(rate, 2));
                holder.value.setText(QuoteUtils.formatGrouped(stock.getLastPrice() * QuoteUtils.toDouble(product.getQty()), 2));
                holder.last.setText(QuoteUtils.formatGrouped(stock.getLastPrice(), 3));
            } else {
                // With no positive last price, change and rate are shown as zero and
                // neutral-coloured; value and last go through the IfValid formatters.
                holder.change.setTextColor(theme.getQuoteTextColor(0d));
                holder.rate.setTextColor(theme.getQuoteTextColor(0d));
                holder.change.setText(QuoteUtils.formatSignedIfValid(0d * qty, stock.getDecimalBitNum()));
                holder.rate.setText(QuoteUtils.formatSignedPercentSuffix(0d, 2));
                holder.value.setText(QuoteUtils.formatGroupedIfValid(stock.getLastPrice() * QuoteUtils.toDouble(product.getQty()), 2));
                holder.last.setText(QuoteUtils.formatGroupedIfValid(stock.getLastPrice(), 3));
            }
        }
    }

    public void refreshItem(ListView listView, Product product) {
        // indexOf relies on Product.equals and returns -1 when the product is not in the list.
        int itemIndex = getItems().indexOf(product);
        if (listView.getVisibility() == View.VISIBLE
            && itemIndex >= listView.getFirstVisiblePosition()
            && itemIndex <= listView.getLastVisiblePosition()) {
            // Converts the adapter index to a child index. Example: 1 header, first visible
            // position 3, item 5 gives child 3.
            View convertView = listView.getChildAt(
                itemIndex + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition());
            // Skips children without a holder tag, as well as positions that return no child.
            if (null != convertView && convertView.getTag() != null) {
                bindItem((PositionHolder) convertView.getTag(), product, product.getStock());
            }
        } else {
            Log.d("position valid");
        }
    }

    public void setListener(PositionListener listener) {
        this.listener = listener;
    }

    /**
     * Every callback receives the adapter position captured when the row was bound.
     */
    public interface PositionListener {

        void onExpand(int position);

        void onBuy(int position);

        void onSell(int position);

        void onQuote(int position);
    }

    static class PositionHolder {
        TextView exchange;
        TextView name;
        TextView code;
        TextView asset;
        TextView change;
        TextView rate;
        TextView position;
        TextView value;
        TextView cost;
        TextView last;
        ImageView expand;
        View actions;
        View buy;
        View sell;
        View quote;
    }
}
