/*
 * Renders HotPlate cards in a RecyclerView using list_item_hot_plate. Each card shows the plate's
 * name and rate plus the name, rate and last price from the plate's PlateMaxUp fields, all read
 * from its Stock. Two divider views are shown or hidden from the item count and position. A card
 * click passes its HotPlate to an optional listener inside NBSEventTraceEngine enter and exit
 * calls, then notifies ViewOnClickListenerAspectj with a join point whose static part is built on
 * the first click.
 */
package com.lorneza.app.fragment.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorneza.app.R;
import com.lorneza.app.model.quote.HotPlate;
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

public class MarketHotPlateAdapter extends BaseRecyclerAdapter<HotPlate> {
    // AspectJ join point metadata for the item click listener, created on the first click
    private static JoinPoint.StaticPart itemClickStaticPart = null;

    private Context context;
    private OnHotPlateClickListener listener;
    private BaseTheme theme;

    public MarketHotPlateAdapter(Context context) {
        super(context);
        this.context = context;
        this.theme = ThemeFactory.instance().getDefaultTheme();
    }

    /**
     * Builds the static part for the anonymous listener's public onClick(View) with the given
     * class and the value 89. It runs only while the field is null, so later clicks reuse the same
     * part.
     */
    private static void initItemClickStaticPart(Class<?> listenerClass) {
        Factory factory = new Factory("MarketHotPlateAdapter.java", listenerClass);
        itemClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.lorneza.app.fragment.adapter.MarketHotPlateAdapter$1",
                        "android.view.View", "v", "", "void"), 89);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All cards inflate the same layout regardless of viewType.
        BaseViewHolder viewHolder = BaseViewHolder.createViewHolder(parent.getContext(), parent, R.layout.list_item_hot_plate);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, final int position) {
        final HotPlate item = getItem(position);
        Stock stock = item.getStock();
        TextView hotNameView = (TextView) holder.getView(R.id.text_hot_name);
        TextView hotRateView = (TextView) holder.getView(R.id.text_hot_plate_rate);
        TextView hotStockName = (TextView) holder.getView(R.id.text_hot_stock_name);
        TextView hotStockChangeView = (TextView) holder.getView(R.id.text_hot_stock_change);
        TextView hotStockRateView = (TextView) holder.getView(R.id.text_hot_stock_rate);
        hotNameView.setText(item.getName());
        // A zero plate rate prints "--", but the color is still taken from getChange through the
        // theme.
        if (QuoteUtils.isZero(stock.getRate())) {
            hotRateView.setText("--");
        } else {
            hotRateView.setText(QuoteUtils.formatSignedPercent(stock.getRate(), 2));
        }
        hotRateView.setTextColor(this.theme.getQuoteTextColor(stock.getChange()));
        // An empty leader name clears the view's text.
        if (!TextUtils.isEmpty(stock.getPlateMaxUpInstruName())) {
            hotStockName.setText(stock.getPlateMaxUpInstruName());
        } else {
            hotStockName.setText("");
        }
        // The top instrument's rate is formatted even when zero. Both its rate and its price are
        // colored by getPlateMaxUp rather than by their own values.
        hotStockRateView.setText(QuoteUtils.formatSignedPercent(stock.getPlateMaxUpValue(), 2));
        hotStockRateView.setTextColor(this.theme.getQuoteTextColor(stock.getPlateMaxUp()));
        // The price uses a fixed 2 decimals instead of a per-stock decimal count, and a zero price
        // prints "--".
        if (QuoteUtils.isZero(stock.getPlateMaxUpLastPrice())) {
            hotStockChangeView.setText("--");
        } else {
            hotStockChangeView.setText(QuoteUtils.formatGrouped(stock.getPlateMaxUpLastPrice(), 2));
        }
        hotStockChangeView.setTextColor(this.theme.getQuoteTextColor(stock.getPlateMaxUp()));
        // Visibility 4 is View.INVISIBLE and 0 is View.VISIBLE, so a hidden divider keeps its
        // space. With 3 or fewer items the line view is hidden on every card; with 4 or more it
        // shows on all of them.
        if (getCount() <= 3) {
            holder.getView(R.id.line).setVisibility(4);
        } else {
            holder.getView(R.id.line).setVisibility(0);
        }
        // line2 is hidden only at positions 2 and 5, the third and sixth cards. Every other
        // position, including those past 5, shows it.
        if (position == 2 || position == 5) {
            holder.getView(R.id.line2).setVisibility(4);
        } else {
            holder.getView(R.id.line2).setVisibility(0);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if (itemClickStaticPart == null) {
                        initItemClickStaticPart(getClass());
                    }
                    JoinPoint joinPoint = Factory.makeJP(itemClickStaticPart, this, this, v);
                    // The finally block runs the aspect notification and onClickEventExit even
                    // when onPlateClick throws, keeping enter and exit paired.
                    try {
                        if (MarketHotPlateAdapter.this.listener != null) {
                            MarketHotPlateAdapter.this.listener.onPlateClick(item);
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
                throw (T) thrown;
            }
        });
    }

    /**
     * A null listener disables plate reporting, while click tracing still runs.
     */
    public void setListener(OnHotPlateClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the HotPlate of the card that was clicked.
     */
    public interface OnHotPlateClickListener {
        void onPlateClick(HotPlate hotPlate);
    }
}
