/*
 * Renders one row per cash balance in a currency exchange list, showing each balance and, once an
 * exchange is set, a preview of how it changes. setBaseCurrency marks which row gets the
 * base-currency label, and setExchangeData stores the source section, target option and both
 * amounts, then rebinds every row. While binding, the row whose currency matches the source
 * section writes its balance, the deducted amount and the remainder into fields that the getters
 * expose. The getters therefore report the most recent bind of that row, and return 0 until such a
 * row has been bound with complete exchange data.
 */
package com.lorneza.app.fragment.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorneza.app.R;
import com.lorneza.app.fragment.trade.TradeExchangeFragment;
import com.lorneza.app.model.ib.IBExchangeInfo;
import com.lorneza.app.stock.quote2.QuoteUtils;
import com.lorneza.app.view.recyleview.BaseRecyclerAdapter;
import com.lorneza.app.view.recyleview.BaseViewHolder;

public class ExchangeCashAdapter extends BaseRecyclerAdapter<IBExchangeInfo.CashBean> {

    /**
     * Name of the last bound row whose currency equals baseCurrency. Stays null until such a row
     * binds, which is why getBaseCurrencyName falls back to a string resource.
     */
    private String baseCurrencyName;
    private double baseValue;
    private double convertedAmount;
    private double baseDiff;
    private double quoteValue;
    private double quoteTotal;
    private double amountBase;
    private double amountQuote;
    private String baseCurrency;
    private TradeExchangeFragment.SectionItem baseSource;
    private TradeExchangeFragment.OptionItem quoteSource;

    public ExchangeCashAdapter(Context context) {
        super(context);
    }

    public void setBaseCurrency(String baseCurrency) {
        this.baseCurrency = baseCurrency;
    }

    public void setExchangeData(TradeExchangeFragment.SectionItem baseSource, TradeExchangeFragment.OptionItem quoteSource, double amountBase, double amountQuote) {
        this.baseSource = baseSource;
        this.quoteSource = quoteSource;
        this.amountBase = amountBase;
        this.amountQuote = amountQuote;
        notifyDataSetChanged();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return BaseViewHolder.createViewHolder(parent.getContext(), parent, R.layout.list_item_exchange);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        IBExchangeInfo.CashBean item = getItem(position);

        TextView text_money_name = (TextView) holder.getView(R.id.text_money_name);
        TextView text_money_pre = (TextView) holder.getView(R.id.text_money_pre);
        TextView text_money_later = (TextView) holder.getView(R.id.text_money_later);

        text_money_pre.setText(QuoteUtils.formatGrouped(item.getValue(), 2));
        if (TextUtils.equals(baseCurrency, item.getCurrency())) {
            String format = String.format(getContext().getString(R.string.exchange_item_base_ccy), item.getName());
            text_money_name.setText(format);
            baseCurrencyName = item.getName();
        } else {
            text_money_name.setText(item.getName());
        }

        // A zero amount or a missing source hides the preview on every row. The zero check on
        // amountQuote also keeps the division below from producing Infinity or NaN.
        if (amountBase == 0 || amountQuote == 0 || baseSource == null || quoteSource == null) {
            text_money_later.setVisibility(View.GONE);
            return;
        }

        // The source row shows its balance minus amountBase / amountQuote. For example, with
        // amountBase 700, amountQuote 7 and a balance of 500, the deduction is 100, the remainder
        // is 400, and the row reads "-100.00=400.00" in grouped format.
        if (TextUtils.equals(baseSource.getCurrency(), item.getCurrency())) {
            baseValue = item.getValue();
            convertedAmount = amountBase / amountQuote;
            baseDiff = baseValue - convertedAmount;
            StringBuilder sb = new StringBuilder();
            sb.append("-").append(QuoteUtils.formatGrouped(convertedAmount, 2))
                    .append("=").append(QuoteUtils.formatGrouped(baseDiff, 2));
            text_money_later.setText(sb.toString());
            text_money_later.setVisibility(View.VISIBLE);
        } else if (TextUtils.equals(quoteSource.getCcy(), item.getCurrency())) {
            quoteValue = item.getValue();
            quoteTotal = quoteValue + amountBase;
            StringBuilder sb = new StringBuilder();
            sb.append("+").append(QuoteUtils.formatGrouped(amountBase, 2))
                    .append("=").append(QuoteUtils.formatGrouped(quoteTotal, 2));
            text_money_later.setText(sb.toString());
            text_money_later.setVisibility(View.VISIBLE);
        } else {
            // Rows in any other currency hide the preview, so recycled views don't keep text from
            // an earlier bind.
            text_money_later.setVisibility(View.GONE);
        }

    }

    /**
     * Reflects the source row's balance from its latest bind, not a value computed on demand.
     */
    public double getBaseValue() {
        return baseValue;
    }

    public double getConvertedAmount() {
        return convertedAmount;
    }

    public double getBaseDiff() {
        return baseDiff;
    }

    public double getAmountBase() {
        return amountBase;
    }

    /**
     * Returns the string resource until a base-currency row has been bound, and then returns that
     * row's name.
     */
    public String getBaseCurrencyName() {
        return TextUtils.isEmpty(baseCurrencyName) ? getContext().getString(R.string.exchange_base_ccy) : baseCurrencyName;
    }
}
