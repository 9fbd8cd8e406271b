/*
 * Lists Market entries by name in a ListView and drives the base adapter's single selection from a
 * position, a Market object or an exchange code. Position paths fall back to the first item when
 * the position is 0 or below, and the object path falls back when the market is null.
 * selectByExchange changes nothing when no market matches. getSelectedMarket reads the first entry
 * of the base selection.
 */
package com.lorneza.app.fragment.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorneza.app.R;
import com.lorneza.app.model.quote.Market;
import com.lorneza.app.view.listview.BaseAdapter;

import java.util.List;

public class MarketListAdapter extends BaseAdapter {
    public MarketListAdapter(Context context) {
        super(context);
    }

    public MarketListAdapter(Context context, List datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ActionViewHolder actionViewHolder;
        // A holder holding the name TextView is created and set as the tag only for a newly
        // inflated row; recycled rows rely on that tag.
        if (convertView == null) {
            actionViewHolder = new ActionViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_action, parent, false);
            actionViewHolder.nameView = (TextView) convertView.findViewById(R.id.list_item_action_name);
            convertView.setTag(actionViewHolder);
        } else {
            actionViewHolder = (ActionViewHolder) convertView.getTag();
        }
        Market action = (Market) getItem(position);
        actionViewHolder.nameView.setText(action.getName());
        // The name view's selected state is set explicitly on both branches, so a recycled row
        // never keeps the previous row's selection.
        if (getItemSelected(position)) {
            actionViewHolder.nameView.setSelected(true);
        } else {
            actionViewHolder.nameView.setSelected(false);
        }
        return convertView;
    }

    private static class ActionViewHolder {
        TextView nameView;

        private ActionViewHolder() {
        }
    }

    @Override
    public Market getItem(int position) {
        return (Market) super.getItem(position);
    }

    /**
     * Returns the first element of the base selection, or null when nothing is selected.
     */
    public Market getSelectedMarket() {
        if (!getSelected().isEmpty()) {
            return (Market) getSelected().get(0);
        }
        return null;
    }

    /**
     * Object selection goes through selectMarket, so a null argument selects the first item
     * instead.
     */
    @Override
    public void singleSelected(Object item) {
        selectMarket((Market) item);
    }

    /**
     * Positions of 0 or below select the first item, and positive positions select that item. For
     * example, -1 selects item 0 and 3 selects item 3.
     */
    @Override
    public void singleSelected(int position) {
        if (position > 0) {
            super.singleSelected(getItem(position));
        } else {
            super.singleSelected(getItem(0));
        }
    }

    public void selectMarket(Market market) {
        if (market == null) {
            super.singleSelected(getItem(0));
        } else {
            super.singleSelected(market);
        }
    }

    /**
     * Compares each market's exchange using TextUtils.equals, which treats two nulls as equal. The
     * loop never breaks, so with duplicate exchanges the last match is selected. With no match the
     * current selection is left unchanged.
     */
    public void selectByExchange(String exchange) {
        Market marketInfo = null;
        for (int i = 0; i < getItems().size(); i++) {
            if (TextUtils.equals(exchange, ((Market) getItems().get(i)).getExchange())) {
                marketInfo = (Market) getItems().get(i);
            }
        }
        if (marketInfo != null) {
            super.singleSelected(marketInfo);
        }
    }
}
