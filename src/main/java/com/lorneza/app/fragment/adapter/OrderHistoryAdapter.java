/*
 * Binds Order items into list rows in one of two layouts chosen by mode: "0" inflates the
 * order-history row with quantities, prices and a reject reason, and "1" inflates the deal row
 * with the date and time shown apart. getView inflates a row only when there is none to recycle,
 * caches its views in an OrderViewHolder kept as the view tag, then fills them from the Order and
 * the BaseTheme colors. Taps on the row, its detail view and its quote view are forwarded by
 * position to the OrderActionListener given to setListener. showActions, together with the base
 * adapter's select type, decides whether the expand icon and action strip show.
 */
package com.lorneza.app.fragment.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorneza.app.R;
import com.lorneza.app.model.TradeSettings;
import com.lorneza.app.model.trade.Order;
import com.lorneza.app.stock.quote2.QuoteUtils;
import com.lorneza.app.stock.widget.theme.BaseTheme;
import com.lorneza.app.view.listview.BaseAdapter;

public class OrderHistoryAdapter extends BaseAdapter<Order> {

    /**
     * Supplies the increase and decrease colors used for the bs text.
     */
    private BaseTheme theme;
    /**
     * Fixed at construction; when false, the expand icon and action strip are hidden on every row
     * whatever the selection.
     */
    private boolean showActions;
    /**
     * May stay null; each click handler checks it at click time, so a listener set after rows are
     * bound still receives later taps.
     */
    private OrderActionListener listener;
    private String mode;
    /**
     * Must be called with "0" or "1" before rows are created, since only those values inflate a
     * layout and fill the holder; a recycled row keeps the layout of the mode it was built under,
     * so mode should stay fixed once rows exist.
     */
    public void setMode(String mode){
        this.mode = mode;
    }

    public OrderHistoryAdapter(Context context, BaseTheme theme, boolean showActions) {
        super(context);
        this.theme = theme;
        this.showActions = showActions;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final OrderViewHolder holder;
        // A null view means there is no row to recycle; otherwise the holder stored as the tag is
        // reused and the findViewById lookups are skipped.
        if (view == null) {
            holder = new OrderViewHolder();
            if (TextUtils.equals(mode, "0")) {//普通订单
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_order_history, parent, false);
                holder.container = (LinearLayout) view.findViewById(R.id.layout_container);
                holder.date = (TextView) view.findViewById(R.id.list_item_order_date);
                holder.name = (TextView) view.findViewById(R.id.list_item_order_name);
                holder.symbol = (TextView) view.findViewById(R.id.list_item_order_symbol);
                holder.asset = (TextView) view.findViewById(R.id.list_item_order_asset);
                holder.bs = (TextView) view.findViewById(R.id.list_item_order_bs);
                holder.status = (TextView) view.findViewById(R.id.list_item_order_status);
                holder.qty = (TextView) view.findViewById(R.id.list_item_order_qty);
                holder.execQty = (TextView) view.findViewById(R.id.list_item_order_exec_qty);
                holder.price = (TextView) view.findViewById(R.id.list_item_order_price);
                holder.execPrice = (TextView) view.findViewById(R.id.list_item_order_exec_price);
                holder.failReason = (TextView) view.findViewById(R.id.list_item_order_fail_reason);
                holder.expandIcon = (ImageView) view.findViewById(R.id.list_item_position_expand);
                holder.actionsLayout = (LinearLayout) view.findViewById(R.id.list_item_position_actions);
                holder.detailView = view.findViewById(R.id.list_item_position_detail);
                holder.quoteView = view.findViewById(R.id.list_item_position_quote);
                view.setTag(holder);
            } else if (TextUtils.equals(mode, "1")) {//成交记录
                // The deal layout has a dealTime view but no qty, price or failReason, so those
                // holder fields stay null and only the mode "1" binding below, which never touches
                // them, fits this row.
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_order_deal, parent, false);
                holder.container = (LinearLayout) view.findViewById(R.id.layout_container);
                holder.date = (TextView) view.findViewById(R.id.list_item_order_date);
                holder.dealTime = (TextView) view.findViewById(R.id.list_item_order_dealtime);
                holder.name = (TextView) view.findViewById(R.id.list_item_order_name);
                holder.symbol = (TextView) view.findViewById(R.id.list_item_order_symbol);
                holder.asset = (TextView) view.findViewById(R.id.list_item_order_asset);
                holder.bs = (TextView) view.findViewById(R.id.list_item_order_bs);
                holder.status = (TextView) view.findViewById(R.id.list_item_order_status);
                holder.execQty = (TextView) view.findViewById(R.id.list_item_order_exec_qty);
                holder.execPrice = (TextView) view.findViewById(R.id.list_item_order_exec_price);
                holder.expandIcon = (ImageView) view.findViewById(R.id.list_item_position_expand);
                holder.actionsLayout = (LinearLayout) view.findViewById(R.id.list_item_position_actions);
                holder.detailView = view.findViewById(R.id.list_item_position_detail);
                holder.quoteView = view.findViewById(R.id.list_item_position_quote);
                view.setTag(holder);
            }
        } else {
            holder = (OrderViewHolder) view.getTag();
        }

        final Order order = getItem(position);
        if (TextUtils.equals(mode, "0")) {//普通订单
            // The first ten characters of the creation time are shown as the date; a string
            // shorter than ten characters throws StringIndexOutOfBoundsException.
            holder.date.setText(order.getCreate_time().substring(0, 10));
            holder.name.setText(order.getName());
            holder.symbol.setText("(" + order.getDisPlayCode() + ")");
            holder.bs.setText(order.getBs_desc());
            // A bs flag of "B" takes the increase color; any other flag, null included, takes the
            // decrease color.
            holder.bs.setTextColor("B".equals(order.getBs_flag())
                    ? theme.getTcv_increase_color() : theme.getTcv_decrease_color());
            holder.status.setText(order.getOrder_status_desc());
            // Only the "Force" status gets the fixed color_e6b739; every other status uses the
            // theme's commonTextContent attribute color.
            holder.status.setTextColor("Force".equals(order.getOrder_status())
                    ?getResources().getColor(R.color.color_e6b739) : getThemeAttrColor(R.attr.commonTextContent));
            holder.qty.setText(QuoteUtils.toDisplayString(order.getQty()));
            holder.execQty.setText(QuoteUtils.toDisplayString(order.getExec_qty()));
            // Market-price orders show the price through toDisplayString, while other order types
            // format it to three decimals.
            if (TradeSettings.Type.isMarketPriceType(order.getOrder_type())) {
                holder.price.setText(QuoteUtils.toDisplayString(order.getPrice()));
            } else {
                holder.price.setText(QuoteUtils.formatStringDecimals(order.getPrice(), 3));
            }
            // The execution price is parsed to a double first; when QuoteUtils reports it invalid,
            // the null_price string is shown instead of a formatted number.
            if (!QuoteUtils.isInvalid(QuoteUtils.toDouble(order.getExec_price()))) {
                holder.execPrice.setText(QuoteUtils.formatStringDecimals(order.getExec_price(), 3));
            } else {
                holder.execPrice.setText(R.string.null_price);
            }
            String failReason = order.getReject_reason();
            // Both branches set visibility because a recycled row may still carry the previous
            // order's reason; an empty or null reason hides the view.
            if (TextUtils.isEmpty(failReason)) {
                holder.failReason.setVisibility(View.GONE);
            } else {
                holder.failReason.setVisibility(View.VISIBLE);
                holder.failReason.setText(failReason);
            }
        } else if (TextUtils.equals(mode, "1")) {//成交记录
            // The updated time is split at index ten: the first ten characters fill the date and
            // everything from index ten on fills dealTime.
            holder.date.setText(order.getUpdated_time().substring(0, 10));
            holder.dealTime.setText(order.getUpdated_time().substring(10));
            holder.name.setText(order.getName());
            // Unlike mode "0", the display code is shown without parentheses here.
            holder.symbol.setText(order.getDisPlayCode());
            holder.bs.setText(order.getBs_desc());
            holder.bs.setTextColor("B".equals(order.getBs_flag())
                    ? theme.getTcv_increase_color() : theme.getTcv_decrease_color());
            //如果订单状态式已强平，则直接显示，其他的不显示
            if ("Force".equals(order.getOrder_status())) {
                holder.status.setText(order.getOrder_status_desc());
                holder.status.setTextColor(getResources().getColor(R.color.color_e6b739));
                holder.status.setVisibility(View.VISIBLE);
            } else {
                // Hiding the status here also clears a Force label left on a recycled row.
                holder.status.setVisibility(View.GONE);
            }
            holder.execQty.setText(QuoteUtils.toDisplayString(order.getExec_qty()));
            // Here the execution price is formatted to three decimals without the invalid check
            // used in mode "0".
            holder.execPrice.setText(QuoteUtils.formatStringDecimals(order.getExec_price(), 3));
        }

        // The asset marker shows only for the "CfdOnStock" asset type; both branches run so a
        // recycled row is reset.
        if ("CfdOnStock".equals(order.getAsset_type())) {
            holder.asset.setVisibility(View.VISIBLE);
        } else {
            holder.asset.setVisibility(View.GONE);
        }

        if (showActions) {
            // Select type 1 from the base adapter marks the expanded row, so its icon and action
            // strip show; other rows keep the icon INVISIBLE, holding its space in the layout,
            // while with showActions off both are GONE.
            if (getItemViewSelectType(position) == 1) {
                holder.expandIcon.setVisibility(View.VISIBLE);
                holder.actionsLayout.setVisibility(View.VISIBLE);
            } else {
                holder.actionsLayout.setVisibility(View.GONE);
                holder.expandIcon.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.actionsLayout.setVisibility(View.GONE);
            holder.expandIcon.setVisibility(View.GONE);
        }
        // Listeners are set again on every bind so the captured position matches the row's current
        // item after recycling.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });

        holder.detailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDetailClick(position);
                }
            }
        });

        holder.quoteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onQuoteClick(position);
                }
            }
        });
        return view;
    }

    public void setListener(OrderActionListener listener) {
        this.listener = listener;
    }

    /**
     * Caches one row's views; which fields are filled depends on the layout inflated for the mode.
     */
    static class OrderViewHolder {
        LinearLayout container;
        TextView date;
        TextView dealTime;
        TextView name;
        TextView symbol;
        TextView asset;
        TextView bs;
        TextView status;
        TextView qty;
        TextView execQty;
        TextView price;
        TextView execPrice;
        TextView failReason;
        ImageView expandIcon;
        LinearLayout actionsLayout;
        View detailView;
        View quoteView;
    }

    /**
     * Receives taps on a row, its detail view and its quote view, each with the adapter position
     * of that row's item.
     */
    public interface OrderActionListener {
        public void onItemClick(int position);
        public void onDetailClick(int position);
        public void onQuoteClick(int position);
    }
}
