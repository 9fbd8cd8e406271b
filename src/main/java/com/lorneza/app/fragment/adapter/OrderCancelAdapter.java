/*
 * Shows a list of cancellable orders, and forwards row clicks to an OrderActionListener as the row
 * position. Each row shows an exchange badge, a CFD tag, the order side in the buy or sell colour,
 * status, ordered and executed quantities, price and last price. When actionMode is "2" the
 * actions row is hidden and no click handlers are attached. Live last prices come in through
 * updateLastPrice, which stores the price on every matching order and then patches only the
 * visible row text in place. setUpdatesPaused stops those in-place patches, and resuming triggers
 * a full rebind.
 */
package com.lorneza.app.fragment.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorneza.app.R;
import com.lorneza.app.model.TradeSettings;
import com.lorneza.app.model.trade.Order;
import com.lorneza.app.stock.quote2.QuoteUtils;
import com.lorneza.app.stock.widget.theme.BaseTheme;
import com.lorneza.app.view.listview.BaseAdapter;

/**
 * 可撤销委托
 */
public class OrderCancelAdapter extends BaseAdapter<Order> {

    /**
     * Supplies the buy and sell text colours used for the side label.
     */
    private BaseTheme theme;
    /**
     * While true, updateLastPriceAt leaves views untouched, but updateLastPrice still stores new
     * prices on the orders, so the rebind on resume shows the latest values.
     */
    private boolean updatesPaused = false;
    /**
     * Only the exact string "2" disables the actions. Null and any other value keep the actions
     * and click handlers enabled.
     */
    private String actionMode;//行为模式


    public void setActionMode(String mode){
        this.actionMode = mode;
    }

    /**
     * Cached in each row view's tag. updateLastPriceAt casts the tag back to this type, so it only
     * works on rows created by getView.
     */
    class OrderCancelViewHolder{
        LinearLayout containerLayout;//容器布局
        TextView exchangeView;
        TextView nameView;
        TextView assetView; //CFD 标识
        TextView symbolView;
        TextView bsView;
        TextView statusView;
        TextView qtyView;
        TextView execQtyView;
        TextView priceView;
        TextView presentPriceView;
        ImageView expandIcon;
        LinearLayout actionsLayout;
        LinearLayout detailLayout;
        LinearLayout quoteLayout;
    }

    public OrderCancelAdapter(Context context, BaseTheme theme) {
        super(context);
        this.theme = theme;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        OrderCancelViewHolder holder;
        if(convertView == null) {
            holder = new OrderCancelViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.list_item_order_cancel, parent, false);
            holder.containerLayout =  convertView.findViewById(R.id.layout_container);
            holder.exchangeView = (TextView) convertView.findViewById(R.id.list_item_order_exchange);
            holder.nameView = convertView.findViewById(R.id.list_item_order_name);
            holder.assetView = convertView.findViewById(R.id.list_item_order_asset);
            holder.symbolView = (TextView) convertView.findViewById(R.id.list_item_order_symbol);
            holder.bsView = (TextView) convertView.findViewById(R.id.list_item_order_bs);
            holder.statusView = (TextView) convertView.findViewById(R.id.list_item_order_status);
            holder.qtyView = (TextView) convertView.findViewById(R.id.list_item_order_qty);
            holder.execQtyView = convertView.findViewById(R.id.list_item_order_exec_qty);
            holder.priceView = convertView.findViewById(R.id.list_item_order_price);
            holder.presentPriceView = (TextView) convertView.findViewById(R.id.list_item_order_present_price);
            holder.expandIcon = convertView.findViewById(R.id.list_item_position_expand);
            holder.actionsLayout = convertView.findViewById(R.id.list_item_position_actions);
            holder.detailLayout = convertView.findViewById(R.id.list_item_position_detail);
            holder.quoteLayout = convertView.findViewById(R.id.list_item_position_quote);
            convertView.setTag(holder);
        } else {
            holder = (OrderCancelViewHolder) convertView.getTag();
        }

        Order order = getItem(position);

        bindItem(holder, order,position);

        return convertView;
    }

    private void bindItem(OrderCancelViewHolder holder, Order item, final int position) {
        holder.exchangeView.setText(item.getExchange());
        // Matching is case-insensitive: "US" gets the US badge; "HK", "HKEX" and "HKSE" get the HK
        // badge; anything else, including null, gets the remaining badge.
        if (isUsExchange(item.getExchange())) {
            holder.exchangeView.setBackgroundResource(R.drawable.bg_exchange_us);
        } else if (isHkExchange(item.getExchange())){
            holder.exchangeView.setBackgroundResource(R.drawable.bg_exchange_hk);
        } else {
            holder.exchangeView.setBackgroundResource(R.drawable.bg_exchange_hs);
        }

        if ("CfdOnStock".equals(item.getAsset_type())) {
            holder.assetView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the tag's space, so row layouts line up whether or
            // not an order is a CFD.
            holder.assetView.setVisibility(View.INVISIBLE);
        }
        
        if("2".equals(actionMode)){
            //模式为"2"时不展示操作项
            holder.actionsLayout.setVisibility(View.GONE);
            holder.expandIcon.setVisibility(View.INVISIBLE);
        } else {
            // Each handler captures the position at bind time and reads the listener only when
            // clicked, so a listener set after binding is still used. A recycled row reports the
            // position it was last bound to.
            holder.containerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onCancel(position);
                    }
                }
            });

            holder.detailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onDetail(position);
                    }
                }
            });

            holder.quoteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onQuote(position);
                    }
                }
            });

            // A select type of 1 expands the row, showing the expand icon and the actions. Any
            // other value collapses it.
            if (getItemViewSelectType(position) == 1) {
                holder.expandIcon.setVisibility(View.VISIBLE);
                holder.actionsLayout.setVisibility(View.VISIBLE);
            } else {
                holder.actionsLayout.setVisibility(View.GONE);
                holder.expandIcon.setVisibility(View.INVISIBLE);
            }
        }

        holder.nameView.setText(item.getName());
        holder.symbolView.setText(item.getDisPlayCode());
        holder.bsView.setText(item.getBs_desc());
        // A flag of "B" gets the increase colour; any other flag, including null, gets the
        // decrease colour.
        holder.bsView.setTextColor("B".equals(item.getBs_flag())? theme.getTcv_increase_color() : theme.getTcv_decrease_color());
        holder.statusView.setText(item.getOrder_status_desc());
        holder.qtyView.setText(QuoteUtils.toDisplayString(item.getQty()));
        holder.execQtyView.setText(QuoteUtils.toDisplayString(item.getExec_qty()));

        // Market-price orders go through toDisplayString; other orders show 3 decimals.
        if (TradeSettings.Type.isMarketPriceType(item.getOrder_type())) {
            holder.priceView.setText(QuoteUtils.toDisplayString(item.getPrice()));
        } else {
            holder.priceView.setText(QuoteUtils.formatStringDecimals(item.getPrice(), 3));
        }


        // A zero last price is shown as "--", and other values are grouped with 3 decimals.
        // updateLastPriceAt uses the same rule, so the two must be kept in step.
        if(QuoteUtils.isZero(item.getLastPrice())){
            holder.presentPriceView.setText("--");
        } else {
            holder.presentPriceView.setText(QuoteUtils.formatGrouped(item.getLastPrice(), 3));
        }

    }

    /**
     * Every order with the same symbol and exchange is updated, so several open orders on one
     * instrument all receive the price. The model is written before the view, which lets
     * off-screen rows show it when next bound.
     */
    public void updateLastPrice(ListView listView, Order data){
        for (int i = 0; i < getItems().size(); i++) {
            Order order = getItem(i);
            if (TextUtils.equals(order.getSymbol(), data.getSymbol())
                    &&TextUtils.equals(order.getExchange(), data.getExchange())) {
                order.setLastPrice(data.getLastPrice());
                updateLastPriceAt(listView, i,data);
            }
        }
    }

    public void updateLastPriceAt(ListView listView,  int position,final Order data) {
        if (updatesPaused) return;
        // Off-screen rows are skipped. For a visible row, the child index is relative to the first
        // visible position, e.g. first visible 10 and position 12 gives child 2.
        if (position < listView.getFirstVisiblePosition()
                || position > listView.getLastVisiblePosition()) {
            return;
        }
        View view = listView.getChildAt(position-listView.getFirstVisiblePosition());
        // Guards against rows that are not laid out yet, or children without a holder tag.
        if (view == null || view.getTag() ==null) {
            return;
        }
        OrderCancelViewHolder holder = (OrderCancelViewHolder) view.getTag();

        if(QuoteUtils.isZero(data.getLastPrice())){
            holder.presentPriceView.setText("--");
        } else {
            holder.presentPriceView.setText(QuoteUtils.formatGrouped(data.getLastPrice(), 3));
        }
    }

    public void setUpdatesPaused(boolean paused) {
        updatesPaused = paused;
        // Resuming rebinds all rows so that they show the prices that were stored while view
        // patches were skipped.
        if (!updatesPaused) {
            notifyDataSetChanged();
        }
    }

    private boolean isUsExchange(String exchange) {
        return "US".equalsIgnoreCase(exchange);
    }

    private boolean isHkExchange(String exchange) {
        return "HK".equalsIgnoreCase(exchange)
                || "HKEX".equalsIgnoreCase(exchange)
                || "HKSE".equalsIgnoreCase(exchange);
    }

    /**
     * May stay null; every click handler checks for null before forwarding.
     */
    private OrderActionListener listener;

    public interface OrderActionListener {
        void onCancel(int position);
        void onDetail(int position);
        void onQuote(int position);
    }

    public void setOrderActionListener(OrderActionListener listener) {
        this.listener = listener;
    }
}
