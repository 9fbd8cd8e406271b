/*
 * Shows listed IPOs in a ListView with name, code, exchange, issue price, last price and return
 * since issue, coloured by the default quote theme. getView reuses row holders through the view
 * tag and hands them to bindItem, which fills every field. refreshPrice rebinds only the visible
 * row for an updated item and flashes its background when the shown price text changed, using the
 * old text read before rebinding. Item ids come from hashCode with stable ids declared, so equal
 * hash codes give equal ids.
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
import com.lorneza.app.model.ipo.IpoListInfo;
import com.lorneza.app.stock.quote2.QuoteUtils;
import com.lorneza.app.stock.widget.theme.BaseTheme;
import com.lorneza.app.stock.widget.theme.ThemeFactory;
import com.lorneza.app.util.ViewFlashAnimator;
import com.lorneza.app.view.listview.BaseAdapter;

public class IpoListAdapter extends BaseAdapter<IpoListInfo> {

    private BaseTheme theme;

    public IpoListAdapter(Context context) {
        super(context);
        theme = ThemeFactory.instance().getDefaultTheme();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public long getItemId(int position) {
        // Items whose hashCode changes as their data changes get a new id, which the list treats
        // as a different row.
        IpoListInfo bean = getItem(position);
        return bean.hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IpoViewHolder holder = null;
        if (convertView == null) {
            holder = new IpoViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_ipo_listed, parent, false);
            holder.nameView = (TextView) convertView.findViewById(R.id.list_item_stock_name);
            holder.codeView = (TextView) convertView.findViewById(R.id.list_item_stock_symbol);
            holder.exchangeView = (TextView) convertView.findViewById(R.id.list_item_stock_exchange);
            holder.issuePriceView = (TextView) convertView.findViewById(R.id.list_item_issue_price);
            holder.lastPriceView = (TextView) convertView.findViewById(R.id.list_item_last_price);
            holder.rateView = (TextView) convertView.findViewById(R.id.list_item_stock_rate);
            convertView.setTag(holder);
        } else {
            holder = (IpoViewHolder) convertView.getTag();
        }

        IpoListInfo info = getItem(position);
        bindItem(holder, info);
        return convertView;
    }

    /**
     * A null holder leaves the row unchanged.
     */
    private void bindItem(IpoViewHolder holder, IpoListInfo info) {
        if (holder != null) {
            holder.nameView.setText(info.getName());
            holder.codeView.setText(info.getStock().getDisplayCode());
            holder.exchangeView.setText(info.getStock().getExchange());

            holder.issuePriceView.setText(QuoteUtils.formatStringDecimals(info.getTrue_issue_price(), 3)); //真实发行价
            // Return is computed only when the last price is positive and the issue price is
            // non-empty and parses above zero. Otherwise rate and last price show "--". For
            // example, a last price of 12.5 and an issue price of 10 give (12.5 - 10) / 10 * 100 =
            // 25, which is shown as a signed percent with two decimals and coloured as a gain. The
            // last price is rounded to three decimals before the subtraction.
            if (info.getStock().getLastPrice() > 0 && !TextUtils.isEmpty(info.getTrue_issue_price()) && QuoteUtils.toDouble(info.getTrue_issue_price()) > 0) {
                double val = (QuoteUtils.roundDoubleGrouped(info.getStock().getLastPrice(), 3) - QuoteUtils.toDouble(info.getTrue_issue_price())) / QuoteUtils.toDouble(info.getTrue_issue_price()) * 100f;//真实收益 = （最新价-发行价）/发行价*100%
                holder.rateView.setTextColor(theme.getQuoteTextColor(val));
                holder.rateView.setText(QuoteUtils.formatSignedPercent(val, 2));
                holder.lastPriceView.setText( QuoteUtils.formatGrouped(info.getStock().getLastPrice(), info.getStock().getDecimalBitNum()));

            } else {
                holder.rateView.setTextColor(theme.getQuoteTextColor(0));
                holder.rateView.setText("--");
                holder.lastPriceView.setText("--");
            }

            // Quote status 6, or any status of 16 and above, gives the last price the content
            // colour. Every other status uses the title colour.
            if (info.getStock().getQuoteStatus() == 6 || info.getStock().getQuoteStatus() >= 16) {
                holder.lastPriceView.setTextColor(getThemeAttrColor(R.attr.commonTextContent));
            } else {
                holder.lastPriceView.setTextColor(getThemeAttrColor(R.attr.commonTextTitle));
            }
        }
    }

    /**
     * Positions come from indexOf, so the item must be equal to one in the list. An absent item
     * gives -1, which fails the visibility check, so nothing happens. Rows outside the visible
     * range are left for getView to bind on scroll.
     */
    public void refreshPrice(ListView listView, IpoListInfo pool) {
        int position = getItems().indexOf(pool);
        if (position >= listView.getFirstVisiblePosition() && position <= listView.getLastVisiblePosition()) {
            // Child views are indexed from the first visible position. For example, position 12
            // with first visible 10 is child 2.
            View convertView = listView.getChildAt(position - listView.getFirstVisiblePosition());
            if (convertView != null && convertView.getTag() != null) {
                IpoViewHolder holder = (IpoViewHolder) convertView.getTag();
                String newPrice = QuoteUtils.formatGroupedIfValid(pool.getStock().getLastPrice(), pool.getStock().getDecimalBitNum());
                // Read before bindItem overwrites the text, so old and new prices can be compared.
                String oldPrice = holder.lastPriceView.getText().toString();
                // Animating only when the row still shows this stock's code keeps a recycled row
                // from flashing for a different stock.
                boolean needAnimator = pool.getStock().getDisplayCode().equals(holder.codeView.getText().toString());
                // The flash survives only when both prices are real values and their text differs.
                // Every other case clears it.
                if (!"--".equals(oldPrice) && !"--".equals(newPrice) && !TextUtils.equals(newPrice, oldPrice) && needAnimator) {
                } else {
                    needAnimator = false;
                }
                bindItem(holder, pool);
                if (needAnimator) {
                    // Both prices are parsed back from their grouped text. The sign of new minus
                    // old gives the flash direction.
                    ViewFlashAnimator.flashGradientBackground(convertView,R.drawable.common_stock_item_selector,QuoteUtils.parseGroupedDouble(newPrice) - QuoteUtils.parseGroupedDouble(oldPrice));
                }
            }
        }
    }

    class IpoViewHolder {
        TextView nameView;
        TextView codeView;
        TextView exchangeView;
        TextView issuePriceView;
        TextView lastPriceView;
        TextView rateView;
    }

}
