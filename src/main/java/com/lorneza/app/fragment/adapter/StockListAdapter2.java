/*
 * Binds stock quotes to list rows and refreshes single visible rows in place when a new quote
 * arrives, flashing a row whose shown price changes. Rows show name, code, exchange badge, delay
 * mark, price, change and rate, plus an extra pre- or post-market line for US stocks in certain
 * quote states. The paused flag blocks in-place refreshes, and turning it off rebinds the whole
 * list to catch up. getView and both refresh methods go through bindStock, which resets every
 * field of a recycled row.
 */
package com.lorneza.app.fragment.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorneza.app.R;
import com.lorneza.app.stock.model.Stock;
import com.lorneza.app.stock.quote2.QuoteUtils;
import com.lorneza.app.stock.widget.theme.BaseTheme;
import com.lorneza.app.stock.widget.theme.ThemeFactory;
import com.lorneza.app.util.ViewFlashAnimator;
import com.lorneza.app.view.listview.BaseAdapter;

import mobi.brisatia.mobile.utils.DeviceInfo;

/**
 * 股票列表适配器
 */
public class StockListAdapter2 extends BaseAdapter<Stock> {
    /**
     * While true, refreshItem and refreshItemAt do nothing, so quotes arriving meanwhile are shown
     * only by the full rebind in setPaused(false).
     */
    private boolean paused = false;
    private BaseTheme theme = ThemeFactory.instance().getDefaultTheme();
    public StockListAdapter2(Context context) {
        super(context);
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        // Only unpausing triggers a rebind; pausing leaves the current rows as they are.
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
        // Row ids are the stock's hashCode widened to long; hasStableIds above tells the list
        // these ids identify items.
        return getItem(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StockItemHolder holder;

        if (convertView == null) {
            holder = new StockItemHolder();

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
            holder.image = (ImageView) convertView.findViewById(R.id.list_item_stock_image_prev);
            convertView.setTag(holder);
        } else {
            holder = (StockItemHolder) convertView.getTag();
        }

        // All field values are set in bindStock so a recycled row keeps nothing from its previous
        // stock.
        bindStock(holder, getItem(position));
        return convertView;
    }

    private void bindStock(StockItemHolder holder, Stock stock) {
        if(holder!=null){
            holder.name.setText(stock.getName());
            holder.symbol.setText(stock.getDisplayCode());
            holder.exchange.setText(stock.getExchange());

            if (stock.isDelay()) {
                holder.delay.setVisibility(View.VISIBLE);
            } else {
                holder.delay.setVisibility(View.GONE);
            }

            // A zero last price shows dashes for price, change and rate instead of formatted
            // numbers.
            if (QuoteUtils.isZero(stock.getLastPrice())) {
                holder.change.setText("--");
                holder.rate.setText("--");
                holder.price.setText("--");
            } else {
                holder.change.setText(QuoteUtils.formatSigned(stock.getChange(), stock.getDecimalBitNum()));
                holder.rate.setText(QuoteUtils.formatSignedPercent(stock.getRate(),2));
                holder.price.setText(QuoteUtils.formatGrouped(stock.getLastPrice(), stock.getDecimalBitNum()));
            }

            // Suspended stocks use the content text color for the price, hide the change and rate
            // block and show the status view instead.
            holder.price.setTextColor(stock.isSuspended() ? getThemeAttrColor(R.attr.commonTextContent) : getThemeAttrColor(R.attr.commonTextTitle));
            holder.rateLayout.setVisibility(stock.isSuspended() ? View.GONE : View.VISIBLE);
            holder.status.setVisibility(stock.isSuspended() ? View.VISIBLE : View.GONE);

            // Change and rate colors are chosen by the theme from the change value, even when
            // those fields show dashes.
            holder.change.setTextColor(theme.getQuoteTextColor(stock.getChange()));
            holder.rate.setTextColor(theme.getQuoteTextColor(stock.getChange()));

            holder.exchange.setText(stock.getExchange());
            // US and HK exchanges get their own badge drawables; every other exchange gets the
            // third one.
            if(stock.isUsExchange()){
                holder.exchange.setBackgroundResource(R.drawable.bg_exchange_us);
            }else if(stock.isHkExchange()){
                holder.exchange.setBackgroundResource(R.drawable.bg_exchange_hk);
            }else{
                holder.exchange.setBackgroundResource(R.drawable.bg_exchange_hs);
            }

            // For US stocks only: status 12 with a nonzero pre-market price shows pre-market
            // figures and sets the icon level to 0; status 4 or 13 with a nonzero post-market
            // price shows post-market figures with level 1; anything else hides the extra line.
            if (stock.isUsExchange() && stock.getQuoteStatus() == 12
                    && !QuoteUtils.isZero(stock.getPreMarketPrice())) {

                // The main price is lifted by 3 dp to make room, e.g. density 2.0 gives a top
                // padding of -6 px; the last branch resets it to 0 because rows are recycled.
                holder.price.setPadding(0, (int) (-3 * DeviceInfo.getDensity(getContext())), 0, 0);
                holder.pricePrev.setText(QuoteUtils.formatGrouped(stock.getPreMarketPrice(), stock.getDecimalBitNum()));
                holder.changePrev.setText(QuoteUtils.formatSigned(stock.getPreMarketChange(), stock.getDecimalBitNum()));
                holder.ratePrev.setText(QuoteUtils.formatSignedPercent(stock.getPreMarketRate(),2));
                holder.image.getDrawable().setLevel(0);

                holder.image.setVisibility(View.VISIBLE);
                holder.pricePrev.setVisibility(View.VISIBLE);
                holder.changePrev.setVisibility(View.VISIBLE);
                holder.ratePrev.setVisibility(View.VISIBLE);

            } else if (stock.isUsExchange()
                    && (stock.getQuoteStatus() == 4 || stock.getQuoteStatus() == 13)
                    && !QuoteUtils.isZero(stock.getPostMarketPrice())) {

                holder.price.setPadding(0, (int) (-3 * DeviceInfo.getDensity(getContext())), 0, 0);
                holder.pricePrev.setText(QuoteUtils.formatGrouped(stock.getPostMarketPrice(), stock.getDecimalBitNum()));
                holder.changePrev.setText(QuoteUtils.formatSigned(stock.getPostMarketChange(), stock.getDecimalBitNum()));
                holder.ratePrev.setText(QuoteUtils.formatSignedPercent(stock.getPostMarketRate(),2));
                holder.image.getDrawable().setLevel(1);

                holder.image.setVisibility(View.VISIBLE);
                holder.pricePrev.setVisibility(View.VISIBLE);
                holder.changePrev.setVisibility(View.VISIBLE);
                holder.ratePrev.setVisibility(View.VISIBLE);
            } else {

                // Dashes and GONE reset the extra line, so a row recycled from a pre- or
                // post-market stock shows none of it.
                holder.price.setPadding(0, 0, 0, 0);
                holder.pricePrev.setText("--");
                holder.changePrev.setText("--");
                holder.ratePrev.setText("--");

                holder.image.setVisibility(View.GONE);
                holder.pricePrev.setVisibility(View.GONE);
                holder.changePrev.setVisibility(View.GONE);
                holder.ratePrev.setVisibility(View.GONE);
            }
        }
    }

    class StockItemHolder {
        TextView name; // 名称
        TextView symbol; // 代码
        TextView delay; //延迟
        TextView exchange; //交易所
        TextView price; // 价格
        TextView change; // 涨跌
        TextView rate; // 涨跌幅
        TextView status;
        View rateLayout;

        //pre
        TextView pricePrev; //盘前盘后 现价
        ImageView image; //盘前盘后 图标
        TextView changePrev; //盘前盘后 涨跌
        TextView ratePrev; //盘前盘后 涨跌幅
    }

    /**
     * Updates one row by its adapter index without rebinding the list. Only indexes in the visible
     * range are touched, and the child is found by offset from the first visible position, e.g.
     * first visible 10 and index 12 give child 2.
     */
    public void refreshItemAt(ListView listView, int index, Stock stock) {
        if (!paused && index >= listView.getFirstVisiblePosition() && index <= listView.getLastVisiblePosition()) {
            View view = listView.getChildAt(index - listView.getFirstVisiblePosition());
            if (view != null && view.getTag() != null) {
                StockItemHolder holder = (StockItemHolder) view.getTag();
                // The old price text is read before bindStock overwrites it. A flash happens only
                // when the row still shows the same code, neither text is dashes and the formatted
                // prices differ; the new value minus the old, e.g. 10.50 to 10.45 gives -0.05, is
                // passed to the animator.
                String price = QuoteUtils.formatGroupedIfValid(stock.getLastPrice() , stock.getDecimalBitNum());
                String preStockPrice = holder.price.getText().toString();
                boolean doAnim = (stock.getDisplayCode().equals(holder.symbol.getText().toString())) && (!"--".equals(preStockPrice) && !"--".equals(price) && !TextUtils.equals(price, preStockPrice));
                bindStock(holder, stock);
                if (doAnim) {
                    double preDoubleValue = QuoteUtils.parseGroupedDouble(preStockPrice);
                    double doubleValue = QuoteUtils.parseGroupedDouble(price);
                    double diffValue = doubleValue - preDoubleValue;
                    ViewFlashAnimator.flashGradientBackground(view, R.drawable.common_stock_item_selector, diffValue);
                }
            }
        }
    }

    /**
     * Same as refreshItemAt, but finds the index with indexOf on the item list, which uses equals;
     * a stock not in the list gives -1, which is below any first visible position, so nothing
     * happens.
     */
    public void refreshItem(AbsListView listView, Stock stock) {
        if (!paused){
        int index = getItems().indexOf(stock);
        if (index >= listView.getFirstVisiblePosition() && index <= listView.getLastVisiblePosition()) {
            View view = listView.getChildAt(index - listView.getFirstVisiblePosition());
            if (view != null && view.getTag() != null) {
                StockItemHolder holder = (StockItemHolder) view.getTag();
                String price = QuoteUtils.formatGroupedIfValid(stock.getLastPrice() , stock.getDecimalBitNum());
                String preStockPrice = holder.price.getText().toString();
                // Same flash rule as refreshItemAt: matching code, no dashes on either side and a
                // changed price.
                boolean doAnim = (stock.getDisplayCode().equals(holder.symbol.getText().toString())) && (!"--".equals(preStockPrice) && !"--".equals(price)) && !TextUtils.equals(price, preStockPrice);
                bindStock(holder, stock);
                if (doAnim) {
                    double preDoubleValue = QuoteUtils.parseGroupedDouble(preStockPrice);
                    double doubleValue = QuoteUtils.parseGroupedDouble(price);
                    double diffValue = doubleValue - preDoubleValue;
                    ViewFlashAnimator.flashGradientBackground(view, R.drawable.common_stock_item_selector, diffValue);
                }
            }
        }
        }
    }
}
