/*
 * Renders broker queue rows, each with a broker ID and name, styled by two display flags. buyMode
 * chooses between the buy and sell background colours, and the highlight colour used for the
 * special broker. striped hides the name column and alternates two background shades by row
 * parity. Colours are applied in a fixed order: special-broker or title colour first, then an
 * override for buy/sell queue IDs, then the background. Reordering these steps changes which
 * colour wins.
 */
package com.lorneza.app.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorneza.app.R;
import com.lorneza.app.stock.model.Broker;
import com.lorneza.app.view.listview.BaseAdapter;

public class BrokerAdapter extends BaseAdapter<Broker> {

    /**
     * Selects the buy (error-colour) versus link highlight for the special broker, and the buy
     * versus sell background attributes.
     */
    private boolean buyMode = false;
    /**
     * When true, names are hidden and even and odd rows use different backgrounds.
     */
    private boolean striped = false;
    private int position;

    public BrokerAdapter(Context context) {
        super(context);
    }

    public boolean isStriped() {
        return striped;
    }

    public void setStriped(boolean striped) {
        this.striped = striped;
    }

    public boolean isBuyMode() {
        return buyMode;
    }

    public void setBuyMode(boolean buyMode) {
        this.buyMode = buyMode;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BrokerHolder holder;
        if (null == convertView) {
            holder = new BrokerHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_broker, parent, false);
            holder.layout = convertView.findViewById(R.id.layout_quote_broker);
            holder.id = (TextView) convertView.findViewById(R.id.list_stock_broker_id);
            holder.name = (TextView) convertView.findViewById(R.id.list_stock_broker_name);
            convertView.setTag(holder);
        } else {
            holder = (BrokerHolder) convertView.getTag();
        }
        Broker broker = getItem(position);
        // Only IDs ending in "s" are rewritten, but replace removes every "s" in the ID; for
        // example, "1234s" is shown as "1234".
        if (null != broker.getRowID() && broker.getRowID().endsWith("s")) {
            holder.id.setText(broker.getRowID().replace("s", ""));
        } else {
            holder.id.setText(broker.getRowID());
        }
        // getRowName() must be non-null here, since trim() is called on it directly.
        holder.name.setText(broker.getRowName().trim());
        holder.name.setVisibility(striped ? View.GONE : View.VISIBLE);

        //特殊券商按买卖方向高亮显示券商ID和名称
        if (getResources().getString(R.string.broker_special).equals(broker.getRowName()
        )) {
            // Applies only when the row name equals the broker_special string exactly, before any
            // trimming.
            if (buyMode) {
                holder.id.setTextColor(getThemeAttrColor(R.attr.commonTextError));
                holder.name.setTextColor(getThemeAttrColor(R.attr.commonTextError));
            } else {
                holder.id.setTextColor(getThemeAttrColor(R.attr.commonTextLink));
                holder.name.setTextColor(getThemeAttrColor(R.attr.commonTextLink));
            }
        } else {
            holder.id.setTextColor(getThemeAttrColor(R.attr.commonTextTitle));
            holder.name.setTextColor(getThemeAttrColor(R.attr.commonTextTitle));
        }

        // Runs after the colour block above, so for IDs starting with the buy or sell queue
        // prefix, the ID takes the content colour while the name keeps its earlier colour.
        if (broker.getRowID().startsWith(getResources().getString(R.string.stock_mmp_buy))
            || broker.getRowID().startsWith(getResources().getString(R.string.stock_mmp_sell))) {
            holder.id.setTextColor(getThemeAttrColor(R.attr.commonTextContent));
        }
        if (striped) {
            // Even positions get the first shade and odd positions the second; for example,
            // position 3 in buy mode uses commonBrokerBuy2Background.
            if (position % 2 == 0) {
                holder.layout.setBackgroundColor(getThemeAttrColor(
                    buyMode ? R.attr.commonBrokerBuyBackground : R.attr.commonBrokerSellBackground));
            } else {
                holder.layout.setBackgroundColor(getThemeAttrColor(
                    buyMode ? R.attr.commonBrokerBuy2Background : R.attr.commonBrokerSell2Background));
            }
        } else {
            // Unstriped lists use one background for every row, chosen by buyMode alone.
            holder.layout.setBackgroundColor(getThemeAttrColor(
                buyMode ? R.attr.commonBrokerBuyBackground : R.attr.commonBrokerSellBackground));
        }
        return convertView;
    }

    public static class BrokerHolder {

        View layout;
        TextView name;
        TextView id;
    }
}
