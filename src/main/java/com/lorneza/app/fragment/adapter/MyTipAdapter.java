/*
 * Binds a list of price alerts to rows showing the stock name, its latest price, change and rate
 * colored from the change, an optional selection check mark, an edit link and a small grid of the
 * alert's conditions. Every tap in a row is forwarded to the one TipClickListener set by the host.
 * The selectionMode flag decides whether the check mark shows and whether a header tap toggles
 * selection or opens the stock. Changing that flag rebinds every visible row.
 */
package com.lorneza.app.fragment.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorneza.app.R;
import com.lorneza.app.model.trade.Frequency;
import com.lorneza.app.model.trade.MyTip;
import com.lorneza.app.stock.model.Stock;
import com.lorneza.app.stock.quote2.QuoteUtils;
import com.lorneza.app.stock.widget.theme.BaseTheme;
import com.lorneza.app.stock.widget.theme.ThemeFactory;
import com.lorneza.app.view.listview.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 股票价格提醒列表适配器
 */
public class MyTipAdapter extends BaseAdapter<MyTip>{

    private Context context;
    private BaseTheme theme;
    /**
     * When true, rows show the check mark and header taps report onItemChecked instead of
     * onStockClick.
     */
    private boolean selectionMode;
    /**
     * May be null; every click handler below checks it before calling.
     */
    private TipClickListener listener;

    public MyTipAdapter(Context context) {
        super(context);
        this.context = context;
        theme = ThemeFactory.instance().getDefaultTheme();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final MyTip stockAlert = getItem(position);
        TipItemHolder holder;
        // Rows are recycled: the holder caches the child views on first inflation and is read back
        // from the tag afterwards, so every value below must be set on each bind to clear what the
        // previous item left.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_my_tip, parent, false);
            holder = new TipItemHolder();
            holder.header = (RelativeLayout) convertView.findViewById(R.id.layout_header);
            holder.checkBox = (ImageView) convertView.findViewById(R.id.img_selected);
            holder.nameText = (TextView) convertView.findViewById(R.id.text_stock_name);
            holder.priceText = (TextView) convertView.findViewById(R.id.text_stock_price);
            holder.changeText = (TextView) convertView.findViewById(R.id.text_stock_change);
            holder.rateText = (TextView) convertView.findViewById(R.id.text_stock_rate);
            holder.editText = (TextView) convertView.findViewById(R.id.text_edit);
            holder.tipGrid = (GridView) convertView.findViewById(R.id.grid_tip_view);
            convertView.setTag(holder);
        } else {
            holder = (TipItemHolder) convertView.getTag();
        }

        if (selectionMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        // Listeners are replaced on each bind because a recycled row now stands for a different
        // position and item.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemChecked(position);
                }
            }
        });
        // A selection type of 1 from the base adapter shows the checked image; any other value
        // shows the unchecked one.
        holder.checkBox.setImageResource(getItemViewSelectType(position) == 1 ? R.mipmap.ic_check_true : R.mipmap.ic_check_false);
        holder.nameText.setText(stockAlert.getName());
        Stock stock = stockAlert.getStock();
        // Without a quote, all three fields show the null-price text in the theme's default color,
        // so a recycled row keeps no stale numbers.
        if (stock != null) {
            holder.priceText.setText(QuoteUtils.formatGrouped(stock.getLastPrice(), stock.getDecimalBitNum()));
            holder.changeText.setText(QuoteUtils.formatSigned(stock.getChange(), stock.getDecimalBitNum()));
            holder.rateText.setText(QuoteUtils.formatSignedPercent(stock.getRate(),2));
            // Price, change and rate share one color, chosen by the theme from the change value.
            holder.priceText.setTextColor(ThemeFactory.instance().getDefaultTheme().getQuoteTextColor(stock.getChange()));
            holder.changeText.setTextColor(ThemeFactory.instance().getDefaultTheme().getQuoteTextColor(stock.getChange()));
            holder.rateText.setTextColor(ThemeFactory.instance().getDefaultTheme().getQuoteTextColor(stock.getChange()));
        } else {
            holder.priceText.setText(context.getString(R.string.null_price));
            holder.changeText.setText(context.getString(R.string.null_price));
            holder.rateText.setText(context.getString(R.string.null_price));
            holder.priceText.setTextColor(ThemeFactory.instance().getDefaultTheme().getDefaultColor());
            holder.changeText.setTextColor(ThemeFactory.instance().getDefaultTheme().getDefaultColor());
            holder.rateText.setTextColor(ThemeFactory.instance().getDefaultTheme().getDefaultColor());
        }

        holder.editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEditTip(stockAlert);
                }
            }
        });
        holder.header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Selection mode is read when the tap happens, not when the row was bound, so
                    // a mode switch after binding still takes effect.
                    if (isSelectionMode()) {
                        listener.onItemChecked(position);
                    } else {
                        // The listener gets a new Stock carrying only identity fields copied from
                        // the alert, not the quote object attached to it.
                        Stock stock = new Stock();
                        stock.setName(stockAlert.getName());
                        stock.setSymbol(stockAlert.getSymbol());
                        stock.setExchange(stockAlert.getExchange());
                        stock.setMarket(stockAlert.getMarket());
                        stock.setEi(stockAlert.getEi());

                        listener.onStockClick(stock);
                    }
                }
            }
        });

        // Each threshold is listed only when it is above zero, in a fixed order: rise-to price,
        // fall-to price, daily rise percent, daily fall percent. Prices are padded to three
        // decimals and percents to two, e.g. a rise percent of 5.5 shows as 5.50%.
        List<Frequency> frequencies = new ArrayList<>();
        if(stockAlert.getZd()>0){
            Frequency rice = new Frequency();
            rice.setName(context.getString(R.string.stock_add_rice_to));
            rice.setValue(formatDecimal(stockAlert.getZd(), 3));
            frequencies.add(rice);
        }

        if (stockAlert.getDd()>0) {
            Frequency rice = new Frequency();
            rice.setName(context.getString(R.string.stock_reduce_price_to));
            rice.setValue(formatDecimal(stockAlert.getDd(), 3));
            frequencies.add(rice);
        }

        if (stockAlert.getZf()>0) {
            Frequency rice = new Frequency();
            rice.setName(context.getString(R.string.stock_day_add));
            rice.setValue(formatDecimal(stockAlert.getZf(), 2) + "%");
            frequencies.add(rice);
        }

        if (stockAlert.getDf()>0) {
            Frequency rice = new Frequency();
            rice.setName(context.getString(R.string.stock_day_reduce));
            rice.setValue(formatDecimal(stockAlert.getDf(), 2) + "%");
            frequencies.add(rice);
        }

        // The frequency entry is always added, so the grid has at least one item; any value other
        // than EVERYDAY_ONE_TIME, including null, shows the only-once text.
        if (TextUtils.equals("EVERYDAY_ONE_TIME", stockAlert.getFrequency())) {
            Frequency rice = new Frequency();
            rice.setName(context.getString(R.string.stock_tip_frequency));
            rice.setValue(context.getString(R.string.stock_tip_frequency_every_day_once));
            frequencies.add(rice);

        } else {

            Frequency rice = new Frequency();
            rice.setName(context.getString(R.string.stock_tip_frequency));
            rice.setValue(context.getString(R.string.stock_tip_frequency_only_once));
            frequencies.add(rice);
        }
        // A fresh grid adapter on each bind keeps a recycled grid from showing the previous
        // alert's conditions.
        FrequencyAdapter adapter = new FrequencyAdapter(context);
        holder.tipGrid.setAdapter(adapter);
        adapter.addAll(frequencies);
        return convertView;
    }

    class TipItemHolder {
        RelativeLayout header;
        ImageView checkBox;
        TextView nameText;
        TextView priceText;
        TextView changeText;
        TextView rateText;
        TextView editText;
        GridView tipGrid;
    }

    // Pads the decimal part with zeros up to the given number of digits
    private String formatDecimal(Double five, int acc){
        // The digit count after the point comes from the Double's string form. Example: 12.5 with
        // acc 3 gives length 4, point at index 2, afterPoint 1, diffPoint 2, result 12.500. With
        // acc or more digits already present, diffPoint is zero or negative, the loop does not run
        // and the text is returned as is, so 1.2345 stays 1.2345.
        String fiveLevelFormatStr = five+"";

        StringBuilder fiveBuilder = new StringBuilder();
        fiveBuilder.append(fiveLevelFormatStr);
        int afterPoint = fiveLevelFormatStr.length() - fiveLevelFormatStr.indexOf(".") - 1;
        int diffPoint =  acc - afterPoint;
        for (int i = 0; i < diffPoint; i++) {
            fiveBuilder.append("0");
        }

        return fiveBuilder.toString();
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Notifying the change makes every visible row rebind and show or hide its check mark.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        notifyDataSetChanged();
    }

    public void setOnTipClickListener(TipClickListener listener) {
        this.listener = listener;
    }

    /**
     * Host callbacks: onItemChecked gets the row position, onEditTip the alert itself,
     * onStockClick a Stock built from the alert's identity fields.
     */
    public interface TipClickListener {
        public void onItemChecked(int index);
        public void onEditTip(MyTip tip);
        public void onStockClick(Stock stock);
    }
}
