/*
 * Lists trade ticks with time, price, volume and, optionally, a buy or sell arrow. getView
 * recycles rows through a holder, formats each tick's time down to hours and minutes, prices it
 * with priceDigits decimals and colors the price by its change. setShowArrows and setPriceDigits
 * only change fields that are read during binding, so they affect rows bound afterwards.
 */
package com.lorneza.app.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorneza.app.R;
import com.lorneza.app.stock.model.Tick;
import com.lorneza.app.stock.quote2.QuoteUtils;
import com.lorneza.app.stock.widget.theme.BaseTheme;
import com.lorneza.app.stock.widget.theme.ThemeFactory;
import com.lorneza.app.view.StockChangeArrowView;
import com.lorneza.app.view.listview.BaseAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import mobi.brisatia.mobile.logging.Log;
import mobi.brisatia.mobile.utils.TimeUtils;

public class TickAdapter extends BaseAdapter<Tick> {
    private BaseTheme theme;
    /**
     * When true, getView colors the volume by trade side and shows the arrow view; when false, the
     * arrow view is hidden.
     */
    private boolean showArrows;
    /**
     * Stays 0 until setPriceDigits is called, and that 0 is what formatGroupedIfValid receives.
     */
    private int priceDigits;

    public TickAdapter(Context context) {
        super(context);
        theme = ThemeFactory.instance().getDefaultTheme();
    }

    public void setShowArrows(boolean showArrows) {
        this.showArrows = showArrows;
    }

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" string and returns only its "HH:mm" part, so a time portion
     * of 09:30:15 gives "09:30". Null or empty input returns an empty string, and a parse failure
     * is logged and returns null.
     */
    public static String formatTime(String timestamp) {
        String result = null;

        if (timestamp == null || "".equals(timestamp)) {
            return "";
        } else {
            SimpleDateFormat fromFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date dt = fromFormat.parse(timestamp);
                result = new SimpleDateFormat("HH:mm").format(dt);
            } catch (ParseException e) {
                Log.e("TickAdapter", "formatTime", e);
            }
            return result;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TickViewHolder holder;
        if (convertView == null) {
            holder = new TickViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_tick, parent, false);

            holder.timeView = (TextView) convertView.findViewById(R.id.textview_quote_tick_time);
            holder.priceView = (TextView) convertView.findViewById(R.id.textview_quote_tick_price);
            holder.volumeView = (TextView) convertView.findViewById(R.id.textview_quote_tick_volume);
            holder.arrowView = (StockChangeArrowView) convertView.findViewById(R.id.view_quote_tick_arrow);

            convertView.setTag(holder);
        } else {
            holder = (TickViewHolder) convertView.getTag();
        }

        Tick item = getItem(position);

        // The tick time is treated as seconds and multiplied by 1000L into milliseconds for
        // TimeUtils. formatTime then cuts TimeUtils' full date-time string down to hours and
        // minutes.
        holder.timeView.setText(formatTime(TimeUtils.formatYmdHms(item.getTime() * 1000L)));
        holder.priceView.setText(QuoteUtils.formatGroupedIfValid(item.getPrice(), priceDigits));
        holder.volumeView.setText(QuoteUtils.formatCompact(Long.valueOf(item.getVolume())));
        holder.priceView.setTextColor(theme.getQuoteTextColor(item.getChange()));

        if (showArrows) {
            // 2: buy side, 1: sell side
            if (item.getProperty() == 2L) {
                holder.volumeView.setTextColor(theme.getIncreaseColor());
            } else if (item.getProperty() == 1L) {
                holder.volumeView.setTextColor(theme.getDecreaseColor());
            } else {
                holder.volumeView.setTextColor(theme.getDefaultColor());
            }

            holder.arrowView.setProperty(item.getProperty());
            holder.arrowView.setVisibility(View.VISIBLE);
        } else {
            holder.arrowView.setVisibility(View.GONE);
        }

        return convertView;
    }

    static class TickViewHolder {
        TextView timeView;
        TextView priceView;
        TextView volumeView;
        StockChangeArrowView arrowView;
    }

    /**
     * Sets the decimal count for every price formatted after this call, so it should be set before
     * rows are bound.
     */
    public void setPriceDigits(int priceDigits) {
        this.priceDigits = priceDigits;
    }
}
