/*
 * Shows order details as label/value rows in a RecyclerView. The label text decides the styling:
 * the direction row is coloured by buy or sell, and the quantity rows split a "x/y" value into two
 * arguments for an HTML-formatted string resource. Other rows use the theme's title colour.
 */
package com.lorneza.app.fragment.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorneza.app.R;
import com.lorneza.app.model.trade.OrderInfo;
import com.lorneza.app.stock.widget.theme.BaseTheme;
import com.lorneza.app.stock.widget.theme.ThemeFactory;
import com.lorneza.app.view.recyleview.BaseRecyclerAdapter;
import com.lorneza.app.view.recyleview.BaseViewHolder;

public class OrderInfoAdapter extends BaseRecyclerAdapter<OrderInfo> {
    private BaseTheme theme;
    private Context context;

    public OrderInfoAdapter(final Context context) {
        super(context);
        this.context = context;
        this.theme = ThemeFactory.instance().getDefaultTheme();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = BaseViewHolder.createViewHolder(parent.getContext(),
                parent, R.layout.list_item_order_infos);
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder viewHolder, int position) {
        final OrderInfo item = getItem(position);
        TextView labelView = viewHolder.getView(R.id.text_order_label);
        TextView infoView = viewHolder.getView(R.id.text_order_info);
        labelView.setText(item.getOrderLabel());
        infoView.setText(item.getOrderInfos());

        // The direction row is found by comparing its label with the localized string resource, so
        // labels must come from that same resource to match.
        if(TextUtils.equals(item.getOrderLabel(), context.getString(R.string.order_details_direct))){
            // Only the exact literal value "买入" gets the increase colour; every other value gets
            // the decrease colour.
            if(TextUtils.equals(item.getOrderInfos(), "买入")){
                infoView.setTextColor(theme.getTcv_increase_color());
            } else {
                infoView.setTextColor(theme.getTcv_decrease_color());
            }
        } else {
            infoView.setTextColor(getThemeAttrColor(R.attr.commonTextTitle));
        }

        // 委托数量/成交数量
        if(TextUtils.equals(item.getOrderLabel(), context.getString(R.string.order_details_qty))
                || TextUtils.equals(item.getOrderLabel(), context.getString(R.string.order_details_exec_qty))
                ){
            // The value must contain a "/" with at least two parts, e.g. "100/50" gives args "100"
            // and "50". Without a slash, reading args[1] throws ArrayIndexOutOfBoundsException.
            String[] args = item.getOrderInfos().split("/");
            infoView.setText(Html.fromHtml(context.getString(R.string.order_details_options,args[0],args[1])));
        }
    }
}
