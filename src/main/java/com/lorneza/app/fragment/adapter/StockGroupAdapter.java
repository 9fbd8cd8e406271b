/*
 * Feeds a sticky-header stock list in which each row shows one stock's quote, and rows are grouped
 * under headers keyed by the hash of their market name. getView inflates or reuses a row and hands
 * it to bindItem, the single place that writes quote text, colours and visibilities. The two
 * refresh methods reuse bindItem to update one visible row in place, and flash its background when
 * its shown price changes. The paused flag is shared by those refresh paths: while it is set,
 * per-row updates are dropped, and clearing it rebinds the whole list.
 */
package com.lorneza.app.fragment.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorneza.app.R;
import com.lorneza.app.stock.model.Stock;
import com.lorneza.app.stock.quote2.QuoteUtils;
import com.lorneza.app.stock.widget.theme.BaseTheme;
import com.lorneza.app.stock.widget.theme.ThemeFactory;
import com.lorneza.app.util.ViewFlashAnimator;
import com.lorneza.app.view.listview.BaseAdapter;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.WrapperView;

public class StockGroupAdapter extends BaseAdapter<Stock> implements StickyListHeadersAdapter {

    /**
     * While true, refreshStockItem and refreshStockItemAt return without touching any row.
     */
    private boolean paused = false;
    private GroupClickListener listener;
    private BaseTheme theme = ThemeFactory.instance().getDefaultTheme();

    public StockGroupAdapter(Context context) {
        super(context);

    }

    /**
     * Resuming calls notifyDataSetChanged so every row is rebound, which shows quote changes that
     * were dropped while paused. Pausing needs no redraw.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
        if (!paused) {
            notifyDataSetChanged();
        }
    }

    /**
     * The header reuses its holder through the view tag. Click listeners are replaced on each bind
     * so they capture the current position, not the one the recycled view was first built for.
     */
    @Override
    public View getHeaderView(final int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_stock_group, parent, false);
            holder.titleView = (TextView) convertView.findViewById(R.id.list_item_stock_title);
            holder.allView = (TextView) convertView.findViewById(R.id.list_item_stock_all);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        holder.titleView.setText(getItem(position).getMarketName());
        holder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the title's selected state, then reports the market-name hash, the same
                // value getHeaderId gives for this group.
                v.setSelected(!v.isSelected());
                if (listener != null) {
                    listener.onTitleClick(getItem(position).getMarketName().hashCode());
                }
            }
        });
        holder.allView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAllClick(getItem(position).getMarketName().hashCode());
                }
            }
        });
        return convertView;
    }

    /**
     * Rows whose stocks share a market name get the same id and so are treated as one group. Two
     * different names with equal hash codes would also share an id.
     */
    @Override
    public long getHeaderId(int position) {
        return getItem(position).getMarketName().hashCode();
    }

    /**
     * Inflates list_item_stock only for a new view and caches every child lookup in an
     * ItemViewHolder tag, so a rebind does no findViewById work.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        if (convertView == null) {
            holder = new ItemViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_stock, parent, false);
            holder.name = (TextView) convertView.findViewById(R.id.list_item_stock_name);
            holder.symbol = (TextView) convertView.findViewById(R.id.list_item_stock_symbol);
            holder.delay = (TextView) convertView.findViewById(R.id.list_item_stock_delay);
            holder.exchange = (TextView) convertView.findViewById(R.id.list_item_stock_exchange);

            holder.price = (TextView) convertView.findViewById(R.id.list_item_stock_price);
            holder.change = (TextView) convertView.findViewById(R.id.list_item_stock_change);
            holder.rate = (TextView) convertView.findViewById(R.id.list_item_stock_rate);
            holder.status = (TextView) convertView.findViewById(R.id.list_item_stock_status);

            holder.rateLayout = convertView.findViewById(R.id.list_item_stock_rate_layout);
            holder.pricePrev = (TextView) convertView.findViewById(R.id.list_item_stock_price_prev);
            holder.changePrev = (TextView) convertView.findViewById(R.id.list_item_stock_change_prev);
            holder.ratePrev = (TextView) convertView.findViewById(R.id.list_item_stock_rate_prev);
            holder.prevImage = (ImageView) convertView.findViewById(R.id.list_item_stock_image_prev);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        bindItem(holder, getItem(position));
        return convertView;
    }

    /**
     * Each text and visibility set here is written on every branch, because rows are recycled and
     * a value from the previous stock would otherwise remain.
     */
    private void bindItem(ItemViewHolder holder, Stock stock) {
        if (holder == null) {
            return;
        }
        holder.name.setText(stock.getName());
        holder.symbol.setText(stock.getDisplayCode());
        holder.exchange.setText(stock.getExchange());
        if (stock.isDelay()) {
            holder.delay.setVisibility(View.VISIBLE);
        } else {
            holder.delay.setVisibility(View.GONE);
        }
        // A zero last price shows "--" for change, rate and price. The refresh methods rely on
        // this placeholder to skip flashing.
        if (QuoteUtils.isZero(stock.getLastPrice())) {
            holder.change.setText("--");
            holder.rate.setText("--");
            holder.price.setText("--");
        } else {
            holder.change.setText(QuoteUtils.formatSigned(stock.getChange(), stock.getDecimalBitNum()));
            holder.rate.setText(QuoteUtils.formatSignedPercent(stock.getRate(), 2));
            holder.price.setText(QuoteUtils.formatGrouped(stock.getLastPrice(), stock.getDecimalBitNum()));
        }
        if (stock.getQuoteStatus() == 6) {
            holder.price.setTextColor(this.getThemeAttrColor(R.attr.commonTextContent));
        } else {
            holder.price.setTextColor(this.getThemeAttrColor(R.attr.commonTextTitle));
        }
        // rateLayout and status are exact complements: status 5 or 15 shows the change and rate,
        // while status 6 or any status of 16 or above shows the status view instead.
        holder.rateLayout.setVisibility(stock.getQuoteStatus() != 6 && stock.getQuoteStatus() < 16 ? View.VISIBLE : View.GONE);
        holder.status.setVisibility(stock.getQuoteStatus() != 6 && stock.getQuoteStatus() < 16 ? View.GONE : View.VISIBLE);
        // Change and rate are both coloured from the change value alone, so the two always share a
        // colour.
        holder.change.setTextColor(theme.getQuoteTextColor(stock.getChange()));
        holder.rate.setTextColor(theme.getQuoteTextColor(stock.getChange()));
        holder.exchange.setText(stock.getExchange());
        // Any exchange that is neither US nor HK falls back to the hs background.
        if (stock.isUsExchange()) {
            holder.exchange.setBackgroundResource(R.drawable.bg_exchange_us);
        } else if (stock.isHkExchange()) {
            holder.exchange.setBackgroundResource(R.drawable.bg_exchange_hk);
        } else {
            holder.exchange.setBackgroundResource(R.drawable.bg_exchange_hs);
        }
        // Extended-hours figures appear only for US stocks. Status 12 with a non-zero pre-market
        // price uses the pre-market fields and drawable level 0. Status 4 or 13 with a non-zero
        // post-market price uses the post-market fields and level 1.
        if (stock.isUsExchange() && stock.getQuoteStatus() == 12 && !QuoteUtils.isZero(stock.getPreMarketPrice())) {
            holder.pricePrev.setText(QuoteUtils.formatGrouped(stock.getPreMarketPrice(), stock.getDecimalBitNum()));
            holder.changePrev.setText(QuoteUtils.formatSigned(stock.getPreMarketChange(), stock.getDecimalBitNum()));
            holder.ratePrev.setText(QuoteUtils.formatSignedPercent(stock.getPreMarketRate(), 2));
            holder.prevImage.getDrawable().setLevel(0);
            holder.prevImage.setVisibility(View.VISIBLE);
            holder.pricePrev.setVisibility(View.VISIBLE);
            holder.changePrev.setVisibility(View.VISIBLE);
            holder.ratePrev.setVisibility(View.VISIBLE);
        } else if (stock.isUsExchange() && (stock.getQuoteStatus() == 4 || stock.getQuoteStatus() == 13) && !QuoteUtils.isZero(stock.getPostMarketPrice())) {
            holder.pricePrev.setText(QuoteUtils.formatGrouped(stock.getPostMarketPrice(), stock.getDecimalBitNum()));
            holder.changePrev.setText(QuoteUtils.formatSigned(stock.getPostMarketChange(), stock.getDecimalBitNum()));
            holder.ratePrev.setText(QuoteUtils.formatSignedPercent(stock.getPostMarketRate(), 2));
            holder.prevImage.getDrawable().setLevel(1);
            holder.prevImage.setVisibility(View.VISIBLE);
            holder.pricePrev.setVisibility(View.VISIBLE);
            holder.changePrev.setVisibility(View.VISIBLE);
            holder.ratePrev.setVisibility(View.VISIBLE);
        } else {
            // Otherwise the extra fields are reset to "--" and hidden, which clears anything a
            // recycled row still shows from an earlier US stock.
            holder.pricePrev.setText("--");
            holder.changePrev.setText("--");
            holder.ratePrev.setText("--");
            holder.prevImage.setVisibility(View.GONE);
            holder.pricePrev.setVisibility(View.GONE);
            holder.changePrev.setVisibility(View.GONE);
            holder.ratePrev.setVisibility(View.GONE);
        }
    }


    /**
     * Finds the row with indexOf, which depends on Stock's equals. An index of -1, or any row
     * scrolled off screen, falls outside the visible range and returns early.
     */
    public void refreshStockItem(ExpandableStickyListHeadersListView listView, Stock stock) {
        if (!paused) {
            int position = getItems().indexOf(stock);
            if (position < listView.getFirstVisiblePosition() || position > listView.getLastVisiblePosition()) {
                return;
            }
            // The child index is the offset from the first visible position plus the header view
            // count. For example, position 12, first visible 10 and one header view give child 3.
            View view = listView.getListChildAt(position - listView.getFirstVisiblePosition() + listView.getHeaderViewsCount());
            // Only a WrapperView whose wrapped item carries a tag is updated; that tag is the
            // ItemViewHolder set in getView.
            if (view != null && view instanceof WrapperView && ((WrapperView) view).getItem() != null && ((WrapperView) view).getItem().getTag() != null) {
                View parent = ((WrapperView) view).getItem();
                ItemViewHolder holder = (ItemViewHolder) parent.getTag();
                String newPrice = QuoteUtils.formatGroupedIfValid(stock.getLastPrice(), stock.getDecimalBitNum());
                // The old price must be read before bindItem overwrites the TextView, or the
                // comparison would always see equal text.
                String oldPrice = holder.price.getText().toString();
                // flash the row only when the shown price of the same stock actually changed
                boolean showFlash = stock.getDisplayCode().equals(holder.symbol.getText().toString())
                        && !("--".equals(oldPrice) || "--".equals(newPrice))
                        && !TextUtils.equals(newPrice, oldPrice);
                // Rebinding updates just this row without notifyDataSetChanged, so no other row is
                // redrawn.
                bindItem(holder, stock);
                if (showFlash) {
                    // The flash gets the signed difference of the parsed new and old strings. For
                    // example, 12.50 replacing 12.00 passes 0.5.
                    ViewFlashAnimator.flashGradientBackground(parent, R.drawable.common_stock_item_selector,
                            QuoteUtils.parseGroupedDouble(newPrice) - QuoteUtils.parseGroupedDouble(oldPrice));
                }
            }
        }
    }

    /**
     * Works like refreshStockItem, but the caller supplies the position. The row there is rebound
     * with this stock whether or not it matches; only the flash is guarded by the symbol check.
     */
    public void refreshStockItemAt(ExpandableStickyListHeadersListView listView, int position, Stock stock) {
        if (!paused) {
            if (position < listView.getFirstVisiblePosition() || position > listView.getLastVisiblePosition()) {
                return;
            }
            View view = listView.getListChildAt(position - listView.getFirstVisiblePosition() + listView.getHeaderViewsCount());
            if (view != null && view instanceof WrapperView && ((WrapperView) view).getItem() != null && ((WrapperView) view).getItem().getTag() != null) {
                View parent = ((WrapperView) view).getItem();
                ItemViewHolder holder = (ItemViewHolder) parent.getTag();
                String newPrice = QuoteUtils.formatGroupedIfValid(stock.getLastPrice(), stock.getDecimalBitNum());
                String oldPrice = holder.price.getText().toString();
                // flash the row only when the shown price of the same stock actually changed
                boolean showFlash = stock.getDisplayCode().equals(holder.symbol.getText().toString())
                        && !("--".equals(oldPrice) || "--".equals(newPrice))
                        && !TextUtils.equals(newPrice, oldPrice);
                bindItem(holder, stock);
                if (showFlash) {
                    ViewFlashAnimator.flashGradientBackground(parent, R.drawable.common_stock_item_selector,
                            QuoteUtils.parseGroupedDouble(newPrice) - QuoteUtils.parseGroupedDouble(oldPrice));
                }
            }
        }
    }

    private static class HeaderViewHolder {
        TextView titleView;
        TextView allView;
    }

    /**
     * Cached row children. The Prev fields and prevImage hold the extended-hours quote, which is
     * shown only for US stocks.
     */
    private static class ItemViewHolder {
        TextView name;
        TextView symbol;
        TextView delay;
        TextView exchange;

        TextView price;
        TextView change;
        TextView rate;
        TextView status;
        View rateLayout;

        TextView pricePrev;
        TextView changePrev;
        TextView ratePrev;
        ImageView prevImage;
    }

    /**
     * With no listener, a title click only toggles its selected state and an "all" click does
     * nothing.
     */
    public void setGroupClickListener(GroupClickListener listener) {
        this.listener = listener;
    }

    /**
     * Both callbacks receive the hashCode of the group's market name, the value getHeaderId uses
     * for that group.
     */
    public interface GroupClickListener {
        void onTitleClick(int position);
        void onAllClick(int position);
    }
}
