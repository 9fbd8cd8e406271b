/*
 * Lists cash balances in a RecyclerView that does not scroll and puts the main currencies first.
 * updateView places USD, HKD and CNH entries at the top in descending code order, followed by
 * every other entry in input order. Each row shows the name, currency and value, plus a repay link
 * when the value is negative. Clicking the link passes the currency and the parsed value to
 * OnRepayClick. The help icon carries a tooltip URL tag and forwards its clicks to the
 * QuestionClickListener.
 */
package com.lorneza.app.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lorneza.app.R;
import com.lorneza.app.model.trade.Portfolio;
import com.lorneza.app.stock.quote2.QuoteUtils;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.view.interfaces.QuestionClickListener;
import com.lorneza.app.view.recyleview.BaseRecyclerAdapter;
import com.lorneza.app.view.recyleview.BaseViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TradeCashAccountView extends LinearLayout {

    private InnerAdapter mAdapter;
    private QuestionClickListener mListener;

    public TradeCashAccountView(Context context) {
        this(context, null);
    }

    public TradeCashAccountView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TradeCashAccountView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_trade_account_cash, this, true);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        // Turning off vertical scrolling means the list does not consume scroll gestures itself.
        LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView.setLayoutManager(manager);
        mAdapter = new InnerAdapter(context);
        recyclerView.setAdapter(mAdapter);

        findViewById(android.R.id.icon).setTag(UrlConfig.getMobileUrl("fdzq/Tooltip/xian-jin.html"));
        findViewById(android.R.id.icon).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onQuestionClicked(v);
                }
            }
        });
    }

    public void updateView(List<Portfolio.Cash> cashes) {
        // A null or empty list returns early, so the rows from the previous call stay on screen.
        if (cashes == null || cashes.isEmpty()) {
            return;
        }
        List<Portfolio.Cash> tmpList = new ArrayList<>();
        for (Portfolio.Cash cash : cashes) {
            String currency = cash.getCurrency();
            // Skips entries already collected, as judged by Cash.equals, so repeated entries
            // appear once.
            if (tmpList.contains(cash)) {
                continue;
            }
            if (TextUtils.equals("USD", currency) || TextUtils.equals("CNH", currency) || TextUtils.equals("HKD", currency)) {
                tmpList.add(cash);
            }
        }
        // Sorts in descending code order, so 'U' > 'H' > 'C' gives USD, HKD, CNH. Only the three
        // matched codes reach this sort, so getCurrency is non-null here.
        Collections.sort(tmpList, new Comparator<Portfolio.Cash>() {
            @Override
            public int compare(Portfolio.Cash lhs, Portfolio.Cash rhs) {
                return rhs.getCurrency().compareTo(lhs.getCurrency());
            }
        });
        // Appends the remaining entries in their original order. For example, [EUR, CNH, USD]
        // becomes [USD, CNH, EUR].
        for (Portfolio.Cash cash : cashes) {
            if (!tmpList.contains(cash)) {
                tmpList.add(cash);
            }
        }
        mAdapter.clearAddAll(tmpList);
    }

    public void setListener(QuestionClickListener listener) {
        this.mListener = listener;
    }

    public void setRePayOnClickListener(OnRepayClick onRepayClick) {
        if (mAdapter != null) {
            // The adapter reads the field when a link is clicked, so rows bound earlier also use
            // the new listener.
            mAdapter.mOnRepayClick = onRepayClick;
        }
    }

    private static class InnerAdapter extends BaseRecyclerAdapter<Portfolio.Cash> {

        /**
         * Null until setRePayOnClickListener is called. Until then, link clicks are ignored.
         */
        private OnRepayClick mOnRepayClick;

        InnerAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return BaseViewHolder.createViewHolder(parent.getContext(), parent, R.layout.item_trade_debt);
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            final Portfolio.Cash item = getItem(position);
            holder.setText(R.id.tv_currency, getResources().getString(R.string.cash_value, item.getName(), item.getCurrency()));
            // Parsed once and used both for the link's visibility and as the value sent to the
            // repay listener.
            final double result = QuoteUtils.parseGroupedDouble(item.getValue());
            if (result < 0) {
                holder.setVisibility(R.id.tv_link, VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the link's space, so the value column stays in
                // the same place in every row.
                holder.setVisibility(R.id.tv_link, INVISIBLE);
            }
            holder.setText(R.id.tv_currency_value, QuoteUtils.formatStringDecimals(item.getValue(), 2));
            // The listener is set again on each bind, and it captures this row's item and parsed
            // value. A recycled holder therefore reports the row it currently shows.
            holder.setOnClickListener(R.id.tv_link, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnRepayClick != null) {
                        mOnRepayClick.onClick(item.getCurrency(), result);
                    }
                }
            });
        }
    }

    /**
     * Receives the row's currency code and its parsed value, which is below zero whenever the link
     * is visible.
     */
    public interface OnRepayClick {

        void onClick(String currency, double result);
    }
}
