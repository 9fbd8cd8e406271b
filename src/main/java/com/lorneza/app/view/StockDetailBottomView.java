/*
 * Bottom action bar for a stock detail screen, inflated from a layout with buy, sell, tip, self
 * and share controls. Each control's click goes to a single OnClickActionListener. Buy and sell
 * share one callback and are told apart by a side string. initData hides trading controls for some
 * stocks. The remaining setters let the owner update the self and tip controls' state.
 */
package com.lorneza.app.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorneza.app.R;
import com.lorneza.app.stock.model.Stock;
import com.lorneza.app.stock.widget.theme.BaseTheme;
import com.lorneza.app.stock.widget.theme.ThemeFactory;

public class StockDetailBottomView extends LinearLayout {
    /**
     * Fetched in initViews after inflation. initData reads its colors, and both constructors call
     * initViews before any caller can reach initData.
     */
    private BaseTheme mTheme;
    private LinearLayout mBuyLayout;
    private LinearLayout mSellLayout;
    private TextView mTipText;
    private TextView mShare;
    private TextView mSelfText;
    private OnClickActionListener listener;

    public StockDetailBottomView(Context context) {
        super(context);
        initViews(context);
    }

    public StockDetailBottomView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Inflation must come before the findViewById lookups, because the child views only exist once
     * the layout is attached to this view.
     */
    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_stock_details_bottom, this);
        mTheme = ThemeFactory.instance().getDefaultTheme();
        mBuyLayout = findViewById(R.id.layout_stock_buy);
        mSellLayout = findViewById(R.id.layout_stock_sell);
        mTipText = findViewById(R.id.text_stock_tip);
        mShare = findViewById(R.id.layout_stock_share);
        mSelfText = findViewById(R.id.button_stock_self);

        // Every handler checks the listener at click time. Clicks before setOnClickActionListener,
        // or after it is set to null, are dropped.
        mBuyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Buy reports side "B" and sell reports "S" through the same callback.
                    listener.onBuyOrSellClick("B");
                }
            }
        });

        mSellLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBuyOrSellClick("S");
                }
            }
        });

        mTipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTipClick();
                }
            }
        });

        mSelfText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSelfClick();
                }
            }
        });

        mShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShareClick();
                }
            }
        });
    }

    /**
     * Only index and plate stocks change anything: their buy, sell and tip controls are hidden.
     * initData never makes them visible again, so for other stocks visibility stays as the layout
     * or earlier calls set it. A null stock throws here.
     */
    public void initData(Stock stock) {
        if (stock.isIndex() || stock.isPlate()) {
            mBuyLayout.setVisibility(GONE);
            mBuyLayout.setBackgroundColor(mTheme.getTcv_increase_color());
            mSellLayout.setVisibility(GONE);
            mSellLayout.setBackgroundColor(mTheme.getTcv_decrease_color());
            mTipText.setVisibility(GONE);
        }
    }

    /**
     * Enablement is independent of selection. setSelfSelectAndText updates selection and label
     * together and leaves enablement alone.
     */
    public void setSelfEnable(boolean isEnable) {
        mSelfText.setEnabled(isEnable);
    }

    public void setSelfSelectAndText(boolean isSelect, String text) {
        mSelfText.setSelected(isSelect);
        mSelfText.setText(text);
    }

    public void setTipSelected(boolean isSelected) {
        mTipText.setSelected(isSelected);
    }

    /**
     * Returns the tip view itself, so callers can change it in ways setTipSelected does not cover.
     */
    public TextView getTipText() {
        return mTipText;
    }

    public void setOnClickActionListener(OnClickActionListener listener) {
        this.listener = listener;
    }

    /**
     * Invoked from the click handlers above, so the callbacks arrive on the UI thread.
     */
    public interface OnClickActionListener {
        void onBuyOrSellClick(String side);

        void onSelfClick();

        void onTipClick();

        void onShareClick();
    }
}
