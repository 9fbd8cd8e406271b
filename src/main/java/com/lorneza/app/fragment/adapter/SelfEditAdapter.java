/*
 * Binds Stock items into editable rows with a check icon, name, symbol, exchange badge and pin
 * icon, and forwards taps to an OnItemActionListener set through setListener. getView reuses a
 * holder cached in the row's tag, then redraws text, backgrounds and icons and rebuilds the click
 * listeners for the current position. An item counts as pinned when its is_top value equals "1".
 * That choice drives the pin icon, the row background, and whether a pin tap calls onPin or
 * onUnpin. Taps made before a listener is set are ignored.
 */
package com.lorneza.app.fragment.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorneza.app.R;
import com.lorneza.app.stock.model.Stock;
import com.lorneza.app.view.listview.BaseAdapter;

public class SelfEditAdapter extends BaseAdapter<Stock> {

    public SelfEditAdapter(Context context) {
        super(context);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).hashCode();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final SelfEditHolder holder;
        if (convertView == null) {
            holder = new SelfEditHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_self_edit, parent, false);
            holder.contentLayout = (ViewGroup) convertView.findViewById(R.id.layout_self_content);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.list_item_self_check);
            holder.descView = convertView.findViewById(R.id.list_item_self_desc);
            holder.exchangeText = (TextView) convertView.findViewById(R.id.list_item_self_exchange);
            holder.nameText = (TextView) convertView.findViewById(R.id.list_item_self_name);
            holder.symbolText = (TextView) convertView.findViewById(R.id.list_item_self_symbol);
            holder.moveIcon = (ImageView) convertView.findViewById(R.id.list_item_self_move);
            holder.topIcon = (ImageView) convertView.findViewById(R.id.list_item_self_top);
            convertView.setTag(holder);
        } else {
            holder = (SelfEditHolder) convertView.getTag();
        }
        final Stock item = getItem(position);
        holder.topIcon.setImageResource(TextUtils.equals("1", item.getIs_top()) ? R.mipmap.ic_self_top_cancel : R.mipmap.ic_self_top);
        holder.contentLayout.setBackgroundResource(TextUtils.equals("1", item.getIs_top()) ? R.drawable.common_stock_item_top_selector : R.drawable.common_stock_item_selector);

        holder.exchangeText.setText(item.getExchange());
        holder.nameText.setText(item.getName());
        holder.symbolText.setText(item.getSymbol());
        // Listeners are replaced on every bind because a recycled row would otherwise report the
        // position and item it was first bound to; the check icon and the description area both
        // map to onSelect.
        holder.checkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSelect(position);
                }
            }
        });
        holder.topIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The pin state is read from the item captured at bind time, so a tap asks for
                    // the opposite of what the icon showed. For example, an item with is_top "1"
                    // showed the cancel icon and now calls onUnpin.
                    if (TextUtils.equals("1", item.getIs_top())) {
                        listener.onUnpin(position);
                    } else {
                        listener.onPin(position);
                    }
                }
            }
        });

        holder.descView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSelect(position);
                }
            }
        });


        // A select type of exactly 1 shows the checked image; any other value shows the unchecked
        // one.
        holder.checkIcon.setImageResource(getItemViewSelectType(position) == 1 ? R.mipmap.ic_check_true : R.mipmap.ic_check_false);

        // US is tested before HK, and every other exchange falls through to the third badge
        // background.
        if (item.isUsExchange()) {
            holder.exchangeText.setBackgroundResource(R.drawable.bg_exchange_us);
        } else if (item.isHkExchange()) {
            holder.exchangeText.setBackgroundResource(R.drawable.bg_exchange_hk);
        } else {
            holder.exchangeText.setBackgroundResource(R.drawable.bg_exchange_hs);
        }

        return convertView;
    }

    class SelfEditHolder {
        ViewGroup contentLayout;
        ImageView checkIcon;
        TextView nameText;
        TextView symbolText;
        TextView exchangeText;
        ImageView moveIcon;
        ImageView topIcon;
        View descView;
    }

    public interface OnItemActionListener {
        void onSelect(int position);

        void onPin(int position);

        void onUnpin(int position);
    }

    private OnItemActionListener listener;

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }
}
