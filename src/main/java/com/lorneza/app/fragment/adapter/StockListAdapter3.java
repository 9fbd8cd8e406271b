/*
 * Shows a watchlist of stocks in a ListView and lets single rows be refreshed in place when a
 * quote changes. getView inflates or recycles a row and hands its holder to bindStock, which
 * writes name, code, exchange, price, rate, delay marker and colors. refreshItem reuses bindStock
 * on just the visible row of a changed stock and flashes that row's background by the price
 * difference. A paused flag blocks these per-row refreshes, and clearing it redraws the whole list
 * through notifyDataSetChanged.
 */
package com.lorneza.app.fragment.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorneza.app.R;
import com.lorneza.app.stock.model.Stock;
import com.lorneza.app.stock.quote2.QuoteUtils;
import com.lorneza.app.stock.widget.theme.BaseTheme;
import com.lorneza.app.stock.widget.theme.ThemeFactory;
import com.lorneza.app.util.ViewFlashAnimator;
import com.lorneza.app.view.listview.BaseAdapter;

/**
 * 允许局部刷新的自选adapter
 *
 */
public class StockListAdapter3 extends BaseAdapter<Stock> {
    private boolean paused = false;
    private BaseTheme theme;

    public StockListAdapter3(Context context) {
        super(context);
        theme = ThemeFactory.instance().getDefaultTheme();
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        if (!this.paused) {
            notifyDataSetChanged();
        }
    }

    public boolean isPaused() {
        return paused;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the stock's hashCode, so two equal stocks map to the same id, and
        // hasStableIds above reports these ids as stable.
        return getItem(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StockViewHolder holder;
        if (convertView == null) {
            holder = new StockViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_stock_short, parent, false);

            holder.nameView = (TextView) convertView.findViewById(R.id.list_item_stock_name);
            holder.symbolView = (TextView) convertView.findViewById(R.id.list_item_stock_symbol);
            holder.exchangeView = (TextView) convertView.findViewById(R.id.list_item_stock_exchange);
            holder.priceView = (TextView) convertView.findViewById(R.id.list_item_stock_price);
            holder.rateView = (TextView) convertView.findViewById(R.id.list_item_stock_rate);
            holder.delayView = (TextView) convertView.findViewById(R.id.list_item_stock_delay);

            convertView.setTag(holder);
        } else {
            holder = (StockViewHolder) convertView.getTag();
        }

        bindStock(holder, getItem(position));

        return convertView;
    }

    private void bindStock(StockViewHolder holder, Stock item) {
        if (holder != null) {
            holder.nameView.setText(item.getName());
            holder.symbolView.setText(item.getDisplayCode());
            holder.exchangeView.setText(item.getExchange());

            // An invalid last price blanks both price and rate to "--", and refreshItem checks for
            // that same marker to decide against a flash.
            if (QuoteUtils.isInvalid(item.getLastPrice())) {
                holder.rateView.setText("--");
                holder.priceView.setText("--");
            } else {
                holder.rateView.setText(QuoteUtils.formatSignedPercent(item.getRate(), 2));
                holder.priceView.setText(QuoteUtils.formatGroupedIfValid(item.getLastPrice(), item.getDecimalBitNum()));
            }

            if (item.isDelay()) {
                holder.delayView.setVisibility(View.VISIBLE);
            } else {
                holder.delayView.setVisibility(View.GONE);
            }

            holder.exchangeView.setText(item.getExchange());
            holder.rateView.setTextColor(theme.getQuoteTextColor(item.getChange()));

            // The exchange badge background is chosen US first, then HK, and every other exchange
            // falls back to the hs drawable.
            if (item.isUsExchange()) {
                holder.exchangeView.setBackgroundResource(R.drawable.bg_exchange_us);
            } else if (item.isHkExchange()) {
                holder.exchangeView.setBackgroundResource(R.drawable.bg_exchange_hk);
            } else {
                holder.exchangeView.setBackgroundResource(R.drawable.bg_exchange_hs);
            }
        }
    }

    public void refreshItem(ListView v, Stock stock) {
        if (paused) {
            return;
        }

        // indexOf matches by equals; a stock not in the list gives -1, which is below any first
        // visible position and so returns here.
        int pos = getItems().indexOf(stock);
        if (pos < v.getFirstVisiblePosition()
                || pos > v.getLastVisiblePosition()) {
            return;
        }

        // The ListView's children are only its visible rows, so the child index is offset by the
        // first visible position: with first visible 5 and pos 7, the row is child 2.
        View view = v.getChildAt(pos - v.getFirstVisiblePosition());
        if (view == null || view.getTag() == null
                || !(view.getTag() instanceof StockViewHolder)) {
            return;
        }

        StockViewHolder holder = (StockViewHolder) view.getTag();

        // 最新值
        String currentValue = QuoteUtils.formatGroupedIfValid(stock.getLastPrice(), stock.getDecimalBitNum());
        // 旧值
        String oldValue = holder.priceView.getText().toString();
        // A flash is considered only while the row's symbol text still shows this stock's code, so
        // a row whose view now displays another stock is not animated.
        boolean flash = stock.getDisplayCode().equals(holder.symbolView.getText().toString());
        if (flash) {
            if ("--".equals(oldValue) || "--".equals(currentValue)) {
                flash = false;
            } else {
                flash = !TextUtils.equals(currentValue, oldValue);
            }
        }

        // 先绑定最新值
        bindStock(holder, stock);
        // 再用新旧值之差做闪动动画
        if (flash) {
            // The difference is taken from the formatted strings: an old "1,234.50" and a new
            // "1,235.00" parse to a delta of 0.5 for the animator. This needs oldValue to be read
            // before bindStock replaces the price text.
            ViewFlashAnimator.flashGradientBackground(view, R.drawable.common_list_item_selector,
                    QuoteUtils.parseGroupedDouble(currentValue) - QuoteUtils.parseGroupedDouble(oldValue));
        }
    }

    /**
     * Holds the six text views of one row. getView stores it as the row's tag, and refreshItem
     * reads it back from the visible child.
     */
    static class StockViewHolder {
        TextView nameView;
        TextView symbolView;
        TextView exchangeView;

        TextView priceView;
        TextView rateView;
        TextView delayView;
    }
}
