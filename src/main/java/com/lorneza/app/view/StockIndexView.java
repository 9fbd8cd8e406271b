package com.lorneza.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorneza.app.stock.model.Stock;
import com.lorneza.app.stock.quote2.QuoteUtils;

/**
 * The key figures of a stock under its price: open, previous close, high and low, and, shown by
 * the expand image, volume, turnover, market value and P/E (index and plate: volume and turnover
 * only). Built here; inflateLayout builds it for a stock and updateStockIndex fills it.
 */
public class StockIndexView extends LinearLayout {

    private final TextView[] values = new TextView[8];
    private LinearLayout moreLayout;
    private ImageView expandImage;
    private boolean expanded;

    public StockIndexView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public StockIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** The image that shows or hides the further figures; null before inflateLayout. */
    public ImageView getStockExpandImage() {
        return expandImage;
    }

    private LinearLayout addRow(LinearLayout parent) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        parent.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private void addCell(LinearLayout row, String label, int index) {
        LinearLayout cell = new LinearLayout(getContext());
        cell.setOrientation(HORIZONTAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        cell.setPadding(padding, padding / 4, padding, padding / 4);
        TextView labelView = new TextView(getContext());
        labelView.setText(label);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        TextView valueView = new TextView(getContext());
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        valueView.setGravity(Gravity.END);
        valueView.setText(QuoteUtils.EMPTY_VALUE);
        cell.addView(labelView);
        cell.addView(valueView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        values[index] = valueView;
    }

    /** Builds the figures for stock's kind and fills them. */
    public void inflateLayout(Stock stock) {
        removeAllViews();
        LinearLayout first = addRow(this);
        addCell(first, "Open", 0);
        addCell(first, "Prev close", 1);
        LinearLayout second = addRow(this);
        addCell(second, "High", 2);
        addCell(second, "Low", 3);
        expanded = false;
        moreLayout = new LinearLayout(getContext());
        moreLayout.setOrientation(VERTICAL);
        moreLayout.setVisibility(GONE);
        addView(moreLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LinearLayout third = addRow(moreLayout);
        addCell(third, "Volume", 4);
        addCell(third, "Turnover", 5);
        boolean plain = stock == null || stock.isIndex() || stock.isPlate();
        if (!plain) {
            LinearLayout fourth = addRow(moreLayout);
            addCell(fourth, "Market cap", 6);
            addCell(fourth, "P/E", 7);
        } else {
            values[6] = null;
            values[7] = null;
        }
        expandImage = new ImageView(getContext());
        expandImage.setImageResource(android.R.drawable.arrow_down_float);
        expandImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                expanded = !expanded;
                moreLayout.setVisibility(expanded ? VISIBLE : GONE);
                expandImage.setImageResource(expanded ? android.R.drawable.arrow_up_float : android.R.drawable.arrow_down_float);
            }
        });
        addView(expandImage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0f));
        ((LayoutParams) expandImage.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
        if (stock != null) {
            updateStockIndex(stock);
        }
    }

    /** Fills the figures from stock's quote ("--" where it has none). */
    public void updateStockIndex(Stock stock) {
        if (values[0] == null) {
            return;
        }
        int digits = stock.getDecimalBitNum();
        values[0].setText(QuoteUtils.formatGroupedIfValid(stock.getOpenPrice(), digits));
        values[1].setText(QuoteUtils.formatGroupedIfValid(stock.getPreClosePrice(), digits));
        values[2].setText(QuoteUtils.formatGroupedIfValid(stock.getHighestPrice(), digits));
        values[3].setText(QuoteUtils.formatGroupedIfValid(stock.getLowestPrice(), digits));
        values[4].setText(QuoteUtils.formatVolume(stock.getVolume(), 2));
        values[5].setText(QuoteUtils.formatVolume(stock.getAmount(), 2));
        if (values[6] != null) {
            values[6].setText(QuoteUtils.formatVolume(stock.getTotValue(), 2));
            values[7].setText(QuoteUtils.formatGroupedIfValid(stock.getPERatio(), 2));
        }
    }
}
