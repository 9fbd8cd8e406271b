/*
 * Shows plate rows, each a Stock with its exchange tag, its rate and the plate's top-rising stock
 * with that stock's rise, and refreshes one visible row in place when a new quote arrives. getView
 * inflates or recycles a row and hands it to bindRow. updateVisibleItem calls bindRow on the
 * visible row's cached PlateViewHolder, so both paths render a row the same way. The update path
 * also flashes the row when the shown rate text changed.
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
import com.lorneza.app.util.ViewFlashAnimator;
import com.lorneza.app.stock.model.Stock;
import com.lorneza.app.stock.quote2.QuoteUtils;
import com.lorneza.app.stock.widget.theme.BaseTheme;
import com.lorneza.app.stock.widget.theme.ThemeFactory;
import com.lorneza.app.view.listview.BaseAdapter;

public class PlateAdapter extends BaseAdapter<Stock> {

    /**
     * Taken once from ThemeFactory's default theme at construction; the rate colors follow it.
     */
    private BaseTheme theme;
    public PlateAdapter(Context context) {
        super(context);
        theme = ThemeFactory.instance().getDefaultTheme();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * With stable ids declared, each id is the item's hashCode widened to long, so it follows the
     * Stock's hash rather than its position.
     */
    @Override
    public long getItemId(int position) {
        return getItem(position).hashCode();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        PlateViewHolder holder = null;
        if (view == null) {
            holder = new PlateViewHolder();
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_plate, parent, false);
            holder.exchange = (TextView) view.findViewById(R.id.list_item_plate_exchange);
            holder.name = (TextView) view.findViewById(R.id.list_item_plate_name);
            holder.rate = (TextView) view.findViewById(R.id.list_item_plate_rate);
            holder.stockName = (TextView) view.findViewById(R.id.list_item_plate_stock_name);
            holder.stockRate = (TextView) view.findViewById(R.id.list_item_plate_stock_rate);
            view.setTag(holder);
        } else {
            holder = (PlateViewHolder) view.getTag();
        }

        bindRow(holder, getItem(position));

        return view;
    }

    private void bindRow(PlateViewHolder row, Stock stock) {
        // A null row or stock leaves the row as it was.
        if (row == null || stock == null) {
            return;
        }

        row.name.setText(stock.getName());

        row.exchange.setText(stock.getExchange());

        row.rate.setText(rateText(stock));
        // The color is chosen from the change value, while the text comes from the rate.
        row.rate.setTextColor(theme.getQuoteTextColor(stock.getChange()));
        //根据交易所设置背景
        if (stock.isUsExchange()) {
            row.exchange.setBackgroundResource(R.drawable.bg_exchange_us);
        } else if (stock.isHkExchange()) {
            row.exchange.setBackgroundResource(R.drawable.bg_exchange_hk);
        } else {
            row.exchange.setBackgroundResource(R.drawable.bg_exchange_hs);
        }

        row.stockName.setText(stock.getPlateMaxUpInstruName());
        row.stockRate.setTextColor(theme.getQuoteTextColor(stock.getPlateMaxUpValue()));
        row.stockRate.setText(QuoteUtils.formatPercentPlain(stock.getPlateMaxUpValue(), 2));

    }

    /** The rate as a row shows it: "--" for an invalid rate. */
    private static String rateText(Stock stock) {
        return QuoteUtils.isInvalid(stock.getRate()) ? "--" : QuoteUtils.formatPercentPlain(stock.getRate(), 2);
    }

    /**
     * 实时更新可见item报价的方法
     */
    public void updateVisibleItem(ListView listView, Stock stock) {
        if (stock == null) {
            return;
        }
        // indexOf matches by equals; an absent stock gives -1, which is below any first visible
        // position, so the check below returns.
        int position = getItems().indexOf(stock);

        //Boundary judgment
        if (position < listView.getFirstVisiblePosition() ||
                position > listView.getLastVisiblePosition()) {
            return;
        }

        // ListView children are indexed from the first visible row, e.g. position 12 with first
        // visible position 10 is child 2.
        View view = listView.getChildAt(position - listView.getFirstVisiblePosition());
        if (view == null || view.getTag() == null) {
            return;
        }

        PlateViewHolder holder = (PlateViewHolder) view.getTag();

        String newRate = rateText(stock);
        // The old rate must be read before bindRow overwrites the text.
        String oldRate = holder.rate.getText().toString();
        // A flash needs the row to still show the same stock name, both rates valid (not "--") and
        // the text to differ; a recycled row showing another stock is rebound without a flash.
        boolean ramFlash = stock.getName().equals(holder.name.getText().toString())
                && !"--".equals(oldRate)
                && !"--".equals(newRate)
                && !TextUtils.equals(newRate, oldRate);

        bindRow(holder, stock);

        if (ramFlash) {
            // The flash gets the new rate minus the old one, both parsed back from the displayed
            // texts.
            ViewFlashAnimator.flashGradientBackground(view,
                    R.drawable.common_stock_item_selector,
                    QuoteUtils.parseGroupedDouble(newRate) - QuoteUtils.parseGroupedDouble(oldRate));
        }
    }

    class PlateViewHolder {
        TextView exchange;
        TextView name;
        TextView rate;
        TextView stockName;
        TextView stockRate;
    }
}
