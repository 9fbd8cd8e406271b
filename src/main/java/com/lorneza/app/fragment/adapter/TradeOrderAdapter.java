/*
 * Binds trade orders into RecyclerView rows and forwards row actions to an OrderActionListener.
 * onBindViewHolder fills exchange, name, code, buy/sell side, status, quantities and prices
 * through the generic BaseViewHolder setters. It colors the side and status, and expands the
 * action area for rows whose select type is 1. Four click handlers report the bound position to
 * the listener set with setListener, and without a listener the clicks do nothing.
 */
package com.lorneza.app.fragment.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.lorneza.app.R;
import com.lorneza.app.model.TradeSettings;
import com.lorneza.app.model.trade.Order;
import com.lorneza.app.stock.quote2.QuoteUtils;
import com.lorneza.app.stock.widget.theme.BaseTheme;
import com.lorneza.app.view.recyleview.BaseRecyclerAdapter;
import com.lorneza.app.view.recyleview.BaseViewHolder;

public class TradeOrderAdapter extends BaseRecyclerAdapter<Order> {

    private BaseTheme theme;
    private OrderActionListener listener;

    /**
     * The caller supplies the theme, which provides the increase and decrease colors for the side
     * label.
     */
    public TradeOrderAdapter(Context context, BaseTheme theme) {
        super(context);
        this.theme = theme;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return BaseViewHolder.createViewHolder(parent.getContext(), parent, R.layout.list_item_order_trade);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, final int position) {
        final Order item = getItem(position);
        holder.setText(R.id.list_item_order_exchange, item.getExchange());
        holder.setText(R.id.list_item_order_name, item.getName());
        holder.setText(R.id.list_item_order_symbol, item.getDisPlayCode());
        holder.setText(R.id.list_item_order_bs, item.getBs_desc());
        // Only a "B" flag uses the increase color; any other flag, including null, uses the
        // decrease color.
        if ("B".equals(item.getBs_flag())) {
            holder.setTextColor(R.id.list_item_order_bs, theme.getTcv_increase_color());
        } else {
            holder.setTextColor(R.id.list_item_order_bs, theme.getTcv_decrease_color());
        }

        // For other asset types the asset marker is made invisible rather than gone, so it still
        // takes up its space in the row.
        if ("CfdOnStock".equals(item.getAsset_type())) {
            holder.setVisibility(R.id.list_item_order_asset, View.VISIBLE);
        } else {
            holder.setVisibility(R.id.list_item_order_asset, View.INVISIBLE);
        }


        holder.setText(R.id.list_item_order_status, item.getOrder_status_desc());
        // A "Force" status gets the fixed resource color; every other status uses the theme's
        // title text color.
        if (TextUtils.equals(item.getOrder_status(), "Force")) {
            holder.setTextColor(R.id.list_item_order_status, getResources().getColor(R.color.color_e6b739));
        } else {
            holder.setTextColor(R.id.list_item_order_status, getThemeAttrColor(R.attr.commonTextTitle));
        }
        holder.setText(R.id.list_item_order_qty, QuoteUtils.toDisplayString(item.getQty()));
        holder.setText(R.id.list_item_order_exec_qty, QuoteUtils.toDisplayString(item.getExec_qty()));
        // Market-price orders show the price as it comes; other order types show the price to 3 decimals.
        if (TradeSettings.Type.isMarketPriceType(item.getOrder_type())) {
            holder.setText(R.id.list_item_order_price, QuoteUtils.toDisplayString(item.getPrice()));
        } else {
            holder.setText(R.id.list_item_order_price, QuoteUtils.formatStringDecimals(item.getPrice(), 3));
        }
        // The exec price is first parsed to a double. When QuoteUtils judges it invalid, the
        // null_price string is shown instead of a 3-decimal value.
        if (!QuoteUtils.isInvalid(QuoteUtils.toDouble(item.getExec_price()))) {
            holder.setText(R.id.list_item_order_exec_price, QuoteUtils.formatStringDecimals(item.getExec_price(), 3));
        } else {
            holder.setText(R.id.list_item_order_exec_price, R.string.null_price);
        }
        if (item.isUsExchange()) {
            holder.setBackgroundRes(R.id.list_item_order_exchange, R.drawable.bg_exchange_us);
        } else if (item.isHkExchange()) {
            holder.setBackgroundRes(R.id.list_item_order_exchange, R.drawable.bg_exchange_hk);
        } else {
            holder.setBackgroundRes(R.id.list_item_order_exchange, R.drawable.bg_exchange_hs);
        }

        // Select type 1 marks the expanded row, where the expand marker and the action bar both
        // show. For other rows the marker stays invisible and the actions are gone.
        holder.setVisibility(R.id.list_item_order_expand, getItemViewSelectType(position) == 1 ? View.VISIBLE : View.INVISIBLE);
        holder.setVisibility(R.id.list_item_order_actions, getItemViewSelectType(position) == 1 ? View.VISIBLE : View.GONE);

        // Each handler captures the position passed at bind time, so the listener receives the
        // index the row had when it was last bound.
        holder.setOnClickListener(R.id.list_item_order, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
        // The cancel button is enabled only when enable_cancel is "1". In that case its foreground
        // color is 0; otherwise it takes the theme's action foreground color.
        holder.setEnabled(R.id.list_item_order_cancel, "1".equals(item.getEnable_cancel()));
        holder.setForegroundColor(R.id.list_item_order_cancel,
                "1".equals(item.getEnable_cancel()) ? 0 : getThemeAttrColor(R.attr.commonButtonActionForeground));
        holder.setOnClickListener(R.id.list_item_order_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The enabled check repeats the rule above, so a disabled cancel button never
                // reaches onCancel.
                if (listener != null && view.isEnabled()) {
                    listener.onCancel(position);
                }
            }
        });

        holder.setOnClickListener(R.id.list_item_order_detail, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onDetailClick(position);
                }
            }
        });
        holder.setOnClickListener(R.id.list_item_order_quote, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onQuoteClick(position);
                }
            }
        });
    }

    public void setListener(OrderActionListener listener) {
        this.listener = listener;
    }

    public interface OrderActionListener {
        void onItemClick(int position);

        void onDetailClick(int position);

        void onQuoteClick(int position);

        void onCancel(int position);
    }
}
