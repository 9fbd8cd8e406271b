/*
 * Binds AhInfo items into RecyclerView rows built from list_item_ah, setting name, symbol,
 * per-stock price and rate, and premium. It also makes each row clickable, reporting the item and
 * its bind-time position to an optional listener. Every click runs between NBSEventTraceEngine
 * enter and exit calls and ends by passing ViewOnClickListenerAspectj a join point. That join
 * point is built from a static part created lazily on the first click and then shared by all rows.
 */
package com.lorneza.app.fragment.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorneza.app.R;
import com.lorneza.app.model.quote.AhListInfo;
import com.lorneza.app.stock.model.Stock;
import com.lorneza.app.stock.quote2.QuoteUtils;
import com.lorneza.app.stock.widget.theme.BaseTheme;
import com.lorneza.app.stock.widget.theme.ThemeFactory;
import com.lorneza.app.view.recyleview.BaseRecyclerAdapter;
import com.lorneza.app.view.recyleview.BaseViewHolder;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class MarketAHStockAdapter extends BaseRecyclerAdapter<AhListInfo.AhInfo> {
    // AspectJ join point metadata for the item click listener, created on the first click
    private static JoinPoint.StaticPart itemClickStaticPart = null;

    private Context context;
    private OnItemClickListener listener;
    private BaseTheme theme;

    public MarketAHStockAdapter(Context context) {
        super(context);
        this.context = context;
        this.theme = ThemeFactory.instance().getDefaultTheme();
    }

    /**
     * Describes the anonymous listener's public onClick(View) as a method execution. Here "$1"
     * names the listener class declared in onBindViewHolder, and 95 is stored in the static part
     * as given. It is called only while the static field is still null, so it normally runs once.
     */
    private static void initItemClickStaticPart(Class<?> listenerClass) {
        Factory factory = new Factory("MarketAHStockAdapter.java", listenerClass);
        itemClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.lorneza.app.fragment.adapter.MarketAHStockAdapter$1",
                        "android.view.View", "v", "", "void"), 95);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row inflates list_item_ah; viewType does not change the layout.
        BaseViewHolder viewHolder = BaseViewHolder.createViewHolder(parent.getContext(), parent, R.layout.list_item_ah);
        return viewHolder;
    }

    /**
     * Rebinds all text and colors, then replaces the row's click listener, so each listener
     * captures this binding's item and position. A null item throws at getHk_stock. A null Stock
     * leaves that side's views as the previous binding left them.
     */
    @Override
    public void onBindViewHolder(BaseViewHolder holder, final int position) {
        final AhListInfo.AhInfo item = getItem(position);
        Stock hStock = item.getHk_stock();
        Stock aStock = item.getHs_stock();
        TextView nameView = (TextView) holder.getView(R.id.list_item_stock_name);
        TextView symbolView = (TextView) holder.getView(R.id.list_item_stock_symbol);
        TextView hPriceView = (TextView) holder.getView(R.id.list_item_h_stock_price);
        TextView hRateView = (TextView) holder.getView(R.id.list_item_h_stock_rate);
        TextView aPriceView = (TextView) holder.getView(R.id.list_item_a_stock_price);
        TextView aRateView = (TextView) holder.getView(R.id.list_item_a_stock_rate);
        TextView premiumView = (TextView) holder.getView(R.id.list_item_stock_premium);
        nameView.setText(item.getName());
        symbolView.setText(item.getSymbol());
        if (hStock != null) {
            // A zero last price prints "--" for price and rate. Otherwise the rate gets a signed
            // percent with 2 decimals, and the price is grouped to the stock's decimal count.
            if (QuoteUtils.isZero(hStock.getLastPrice())) {
                hRateView.setText("--");
                hPriceView.setText("--");
            } else {
                hRateView.setText(QuoteUtils.formatSignedPercent(hStock.getRate(), 2));
                hPriceView.setText(QuoteUtils.formatGrouped(hStock.getLastPrice(), hStock.getDecimalBitNum()));
            }
            // Any quote status other than 6 uses the title color, and 6 uses the content color.
            // The rate color comes from the theme by sign of change.
            hPriceView.setTextColor(hStock.getQuoteStatus() != 6 ? getThemeAttrColor(R.attr.commonTextTitle) : getThemeAttrColor(R.attr.commonTextContent));
            hRateView.setTextColor(this.theme.getQuoteTextColor(hStock.getChange()));
        }
        if (aStock != null) {
            if (QuoteUtils.isZero(aStock.getLastPrice())) {
                aRateView.setText("--");
                aPriceView.setText("--");
            } else {
                aRateView.setText(QuoteUtils.formatSignedPercent(aStock.getRate(), 2));
                aPriceView.setText(QuoteUtils.formatGrouped(aStock.getLastPrice(), aStock.getDecimalBitNum()));
            }
            aPriceView.setTextColor(aStock.getQuoteStatus() != 6 ? getThemeAttrColor(R.attr.commonTextTitle) : getThemeAttrColor(R.attr.commonTextContent));
            aRateView.setTextColor(this.theme.getQuoteTextColor(aStock.getChange()));
        }
        // The premium is set for every row, independent of whether either stock exists.
        premiumView.setText(QuoteUtils.formatSignedPercent(item.getPremium(), 2));
        premiumView.setTextColor(this.theme.getQuoteTextColor(item.getPremium()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The outer catch only rethrows. The inner finally makes sure the aspect
                // notification and onClickEventExit run even when the listener throws, so enter
                // and exit stay paired.
                try {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // getClass here is the anonymous listener's class, so the static part
                    // describes that class's onClick.
                    if (itemClickStaticPart == null) {
                        initItemClickStaticPart(getClass());
                    }
                    // The join point uses the listener as both this and target, and the clicked
                    // view as its only argument.
                    JoinPoint joinPoint = Factory.makeJP(itemClickStaticPart, this, this, v);
                    try {
                        if (MarketAHStockAdapter.this.listener != null) {
                            MarketAHStockAdapter.this.listener.onItemClick(item, position);
                        }
                    } finally {
                        ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                } catch (Throwable throwable) {
                    throw rethrow(throwable);
                }
            }

            // Rethrows any throwable, checked or not, without wrapping it
            private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                // The unchecked cast to T lets a checked throwable leave onClick, which declares
                // none. The RuntimeException return type only lets callers write throw
                // rethrow(...).
                throw (T) thrown;
            }
        });
    }

    /**
     * A null listener turns off item reporting, but the tracing calls still run on every click.
     */
    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the clicked item and the position it had when its row was last bound.
     */
    public interface OnItemClickListener {
        void onItemClick(AhListInfo.AhInfo ahInfo, int i);
    }
}
