package com.lorneza.app.fragment.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorneza.app.R;
import com.lorneza.app.model.trade.Product;
import com.lorneza.app.stock.model.Stock;
import com.lorneza.app.stock.utils.FormatUtils;
import com.lorneza.app.stock.widget.theme.BaseTheme;
import com.lorneza.app.stock.widget.theme.ThemeFactory;
import com.lorneza.app.view.recyleview.BaseRecyclerAdapter;
import com.lorneza.app.view.recyleview.BaseViewHolder;

import java.util.List;

/**
 * Position rows for a RecyclerView behind a HeaderAndFooterWrapper: exchange, name and code,
 * quantity, average cost, last price, market value, profit and rate. A tap on a row reports
 * onItemSelected; the selected row shows buy, sell and quote actions. Rows are built here.
 * Positions given to the listener are the adapter's; rows it notifies itself are named in the
 * wrapper's positions (plus the header count).
 */
public class PositionAdapter extends BaseRecyclerAdapter<Product> {

    /** Taps on a row and on its actions, with the row's adapter position. */
    public interface OnItemActionListener {
        void onItemSelected(int position);

        void onBuyClick(int position);

        void onSellClick(int position);

        void onDetailClick(int position);
    }

    private static final int ID_EXCHANGE = 1;
    private static final int ID_NAME = 2;
    private static final int ID_CODE = 3;
    private static final int ID_QTY = 4;
    private static final int ID_COST = 5;
    private static final int ID_LAST = 6;
    private static final int ID_VALUE = 7;
    private static final int ID_PROFIT = 8;
    private static final int ID_RATE = 9;
    private static final int ID_ACTIONS = 10;
    private static final int ID_BUY = 11;
    private static final int ID_SELL = 12;
    private static final int ID_QUOTE = 13;

    private final BaseTheme theme;
    private OnItemActionListener onItemActionListener;
    private int headerCount;

    public PositionAdapter(Context context) {
        super(context);
        theme = ThemeFactory.instance().getDefaultTheme();
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.onItemActionListener = listener;
    }

    /** The number of wrapper rows before this adapter's first row. */
    public void setHeaderCount(int headerCount) {
        this.headerCount = headerCount;
    }

    /** Expands the row (collapsing the one expanded before) or collapses it. */
    @Override
    public void invertSelected(int position) {
        Product item = getItem(position);
        List<Product> selected = getSelected();
        if (selected.remove(item)) {
            notifyItemChanged(position + headerCount);
            return;
        }
        int previous = selected.isEmpty() ? -1 : getItems().indexOf(selected.get(0));
        selected.clear();
        selected.add(item);
        if (previous >= 0) {
            notifyItemChanged(previous + headerCount);
        }
        notifyItemChanged(position + headerCount);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics());
    }

    private TextView addText(ViewGroup parent, int id, float weight, int gravity) {
        TextView text = new TextView(parent.getContext());
        text.setId(id);
        text.setGravity(gravity);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        parent.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight));
        return text;
    }

    private LinearLayout addLine(LinearLayout parent) {
        LinearLayout line = new LinearLayout(parent.getContext());
        line.setOrientation(LinearLayout.HORIZONTAL);
        line.setPadding(0, dp(4), 0, dp(4));
        parent.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return line;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(dp(12), dp(8), dp(12), dp(8));
        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout title = addLine(row);
        addText(title, ID_EXCHANGE, 1, Gravity.START);
        addText(title, ID_NAME, 2, Gravity.START);
        addText(title, ID_CODE, 1, Gravity.END);
        LinearLayout figures = addLine(row);
        addText(figures, ID_QTY, 1, Gravity.START);
        addText(figures, ID_COST, 1, Gravity.CENTER);
        addText(figures, ID_LAST, 1, Gravity.END);
        LinearLayout result = addLine(row);
        addText(result, ID_VALUE, 1, Gravity.START);
        addText(result, ID_PROFIT, 1, Gravity.CENTER);
        addText(result, ID_RATE, 1, Gravity.END);
        LinearLayout actions = addLine(row);
        actions.setId(ID_ACTIONS);
        addText(actions, ID_BUY, 1, Gravity.CENTER).setText(R.string.trade_position_buy);
        addText(actions, ID_SELL, 1, Gravity.CENTER).setText(R.string.trade_position_sell);
        addText(actions, ID_QUOTE, 1, Gravity.CENTER).setText(R.string.trade_position_quote);
        return new BaseViewHolder(row);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, final int position) {
        Product product = getItem(position);
        holder.setText(ID_EXCHANGE, product.getExchange());
        holder.setText(ID_NAME, product.getName());
        holder.setText(ID_CODE, product.getDisPlayCode());
        holder.setText(ID_QTY, product.getQty());
        holder.setText(ID_COST, FormatUtils.formatVolume(product.getAvg_cost(), 3));
        Stock stock = product.getStock();
        if (stock != null) {
            long qty = FormatUtils.toLong(product.getQty());
            double cost = FormatUtils.toDouble(product.getAvg_cost());
            if (stock.getLastPrice() > 0) {
                // As in TradePositionAdapter: the per-share difference is rounded first, and a
                // short position (negative qty) turns the rate over.
                double change = FormatUtils.roundDoubleGrouped(stock.getLastPrice() - cost, stock.getDecimalBitNum());
                double rate = (qty > 0 ? 1 : -1) * (100.0 * change / cost);
                double profit = change * qty;
                holder.setTextColor(ID_PROFIT, theme.getQuoteTextColor(profit));
                holder.setTextColor(ID_RATE, theme.getQuoteTextColor(profit));
                holder.setText(ID_PROFIT, FormatUtils.formatSigned(profit, 2));
                holder.setText(ID_RATE, FormatUtils.formatSignedPercentSuffix(rate, 2));
                holder.setText(ID_VALUE, FormatUtils.formatGrouped(stock.getLastPrice() * FormatUtils.toDouble(product.getQty()), 2));
                holder.setText(ID_LAST, FormatUtils.formatGrouped(stock.getLastPrice(), 3));
            } else {
                holder.setTextColor(ID_PROFIT, theme.getQuoteTextColor(0d));
                holder.setTextColor(ID_RATE, theme.getQuoteTextColor(0d));
                holder.setText(ID_PROFIT, FormatUtils.formatSignedIfValid(0d, stock.getDecimalBitNum()));
                holder.setText(ID_RATE, FormatUtils.formatSignedPercentSuffix(0d, 2));
                holder.setText(ID_VALUE, FormatUtils.formatGroupedIfValid(stock.getLastPrice() * FormatUtils.toDouble(product.getQty()), 2));
                holder.setText(ID_LAST, FormatUtils.formatGroupedIfValid(stock.getLastPrice(), 3));
            }
        }
        holder.setVisibility(ID_ACTIONS, getItemViewSelectType(position) == 1 ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemActionListener != null) {
                    onItemActionListener.onItemSelected(position);
                }
            }
        });
        holder.setOnClickListener(ID_BUY, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemActionListener != null) {
                    onItemActionListener.onBuyClick(position);
                }
            }
        });
        holder.setOnClickListener(ID_SELL, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemActionListener != null) {
                    onItemActionListener.onSellClick(position);
                }
            }
        });
        holder.setOnClickListener(ID_QUOTE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemActionListener != null) {
                    onItemActionListener.onDetailClick(position);
                }
            }
        });
    }
}
