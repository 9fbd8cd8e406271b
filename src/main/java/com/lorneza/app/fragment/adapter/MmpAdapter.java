/*
 * Feeds order-book price levels (Mmp) into list rows, each showing a name, price, volume and an
 * optional broker count. When showEmpty is set and there is no data, getCount reports one row and
 * getMmp returns null for it, so getView draws a dash placeholder row. Callers set mode, buy and
 * priceScale before the list is rebound. mode picks the large or small row style, buy picks the
 * buy or sell background colours, and priceScale sets the decimal places used for prices.
 */
package com.lorneza.app.fragment.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorneza.app.R;
import com.lorneza.app.stock.model.Mmp;
import com.lorneza.app.stock.quote2.QuoteUtils;
import com.lorneza.app.stock.widget.theme.BaseTheme;
import com.lorneza.app.stock.widget.theme.ThemeFactory;
import com.lorneza.app.view.listview.BaseAdapter;

public class MmpAdapter extends BaseAdapter {

    /**
     * When true, an empty data set still shows one placeholder row instead of an empty list.
     */
    private boolean showEmpty = false;
    private boolean buy = false;
    /**
     * A value of 1 selects the large style (name hidden, 20sp price, 12px vertical padding). Any
     * other value selects the small style (name shown, 12sp price, 6px padding).
     */
    private int mode;
    private int priceScale;
    /**
     * Supplies the price colour based on the sign of the change, and the neutral colour used by
     * the placeholder row.
     */
    private BaseTheme theme = ThemeFactory.instance().getDefaultTheme();

    @Nullable
    @Override
    public Object getItem(int position) {
        // Goes through getMmp so that the placeholder position yields null rather than reading a
        // missing element from the base data.
        return getMmp(position);
    }

    public MmpAdapter(Context context) {
        super(context);
    }

    public MmpAdapter(Context context, boolean showEmpty) {
        this(context);
        this.showEmpty = showEmpty;
    }

    public boolean isBuy() {
        return buy;
    }

    public void setBuy(boolean buy) {
        this.buy = buy;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        // With no data, showEmpty=true gives 1 and showEmpty=false gives 0. Any non-zero count is
        // returned unchanged.
        if (count == 0) {
            return showEmpty ? 1 : count;
        }
        return count;
    }

    @Nullable
    public Mmp getMmp(int position) {
        // 需要在为0的时候填充1个
        if (showEmpty && super.getCount() == 0) {
            // A null return tells getView to render the placeholder dashes.
            return null;
        }
        return (Mmp) super.getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MmpViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new MmpViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.list_item_mmp, parent, false);
            viewHolder.container = convertView.findViewById(R.id.layout_quote_mmp);
            viewHolder.nameView = convertView.findViewById(R.id.list_stock_mmp_name);
            viewHolder.priceView = convertView.findViewById(R.id.list_stock_mmp_price);
            viewHolder.volumeView = convertView.findViewById(R.id.list_stock_mmp_volume);
            viewHolder.brokerView = convertView.findViewById(R.id.list_stock_mmp_broker);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MmpViewHolder) convertView.getTag();
        }

        Mmp mmp = getMmp(position);
        if (mmp !=null){
            viewHolder.nameView.setText(mmp.getName());
            viewHolder.priceView.setText(QuoteUtils.formatGroupedIfValid(mmp.getPrice(), priceScale));
            viewHolder.volumeView.setText(QuoteUtils.formatCompact(mmp.getVolume()));

            // The price colour follows the sign of the change, so each level is coloured up or
            // down against the reference price.
            viewHolder.priceView.setTextColor(theme.getQuoteTextColor(mmp.getChange()));

            viewHolder.nameView.setVisibility(mode == 1 ? View.GONE : View.VISIBLE);

            long broker = mmp.getBroker();
            // A broker count is shown only when it is positive, formatted with no decimals and
            // wrapped in parentheses. Zero or a negative value clears the field, so a recycled row
            // keeps no stale text.
            if (broker > 0) {
                viewHolder.brokerView.setText("("+QuoteUtils.formatGroupedIfValid(mmp.getBroker(), 0)+")");
            } else {
                viewHolder.brokerView.setText("");
            }
        }else{
            // The placeholder resets the price colour to the theme default, so a recycled row does
            // not keep the up or down colour of real data.
            int color = theme.getDefaultColor();
            viewHolder.nameView.setText(R.string.null_price);
            viewHolder.priceView.setText(R.string.null_price);
            viewHolder.volumeView.setText(R.string.null_price);
            viewHolder.brokerView.setText("");
            viewHolder.priceView.setTextColor(color);
        }

        boolean isLargeImage = mode == 1;
        // This block runs for data rows and placeholder rows alike, and it decides the final name
        // visibility, text size and padding.
        if (isLargeImage) {
            //大图
            viewHolder.nameView.setVisibility(View.GONE);
            viewHolder.priceView.setTextSize(20);
            viewHolder.container.setPadding(6, 12, 6, 12);
        } else {
            //小图
            viewHolder.nameView.setVisibility(View.VISIBLE);
            viewHolder.priceView.setTextSize(12);
            viewHolder.container.setPadding(6, 6, 6, 6);
        }

        viewHolder.priceView.setTextSize(mode == 1 ? 20 : 12);

        // The background colour and the name badge both follow the buy flag, so every row in one
        // adapter shares a single side's styling.
        viewHolder.container.setBackgroundColor(getThemeAttrColor(buy ? R.attr.commonBrokerBuyBackground : R.attr.commonBrokerSellBackground));
        viewHolder.nameView.setBackgroundResource(buy ? R.drawable.bg_mmp_no_buy : R.drawable.bg_mmp_no_sell);

        return convertView;
    }

    public int getPriceScale() {
        return priceScale;
    }

    public void setPriceScale(int priceScale) {
        this.priceScale = priceScale;
    }

    public static class MmpViewHolder {
        View container;
        TextView nameView;
        TextView priceView;
        TextView volumeView;
        TextView brokerView;
    }
}
