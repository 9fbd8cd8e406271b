/*
 * Lists TradeSettings.Type items by their value text and keeps a single selection through the base
 * adapter, marking the selected row's text view as selected. Selection by position or by object
 * falls back to the first item for a non-positive position or a null type. selectByCode leaves the
 * selection unchanged when no code matches.
 */
package com.lorneza.app.fragment.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorneza.app.R;
import com.lorneza.app.model.TradeSettings;
import com.lorneza.app.view.listview.BaseAdapter;

import java.util.List;

public class TradeTypeAdapter extends BaseAdapter {

    public TradeTypeAdapter(Context context) {
        super(context);
    }

    public TradeTypeAdapter(Context context, List list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final TypeViewHolder holder;
        if (view == null) {
            holder = new TypeViewHolder();
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_action, parent, false);
            holder.name = (TextView) view.findViewById(R.id.list_item_action_name);
            view.setTag(holder);
        } else {
            holder = (TypeViewHolder) view.getTag();
        }

        // Items are cast to TradeSettings.Type, so the list must hold only that type.
        TradeSettings.Type item = (TradeSettings.Type) getItem(position);

        holder.name.setText(item.getValue());

        if (getItemSelected(position)) {
            holder.name.setSelected(true);
        } else {
            holder.name.setSelected(false);
        }
        return view;
    }

    public TradeSettings.Type getSelectedType() {
        // Returns the first entry of the base selection, or null when nothing is selected.
        return !getSelected().isEmpty() ? (TradeSettings.Type) getSelected().get(0) : null;
    }

    @Override
    public void singleSelected(int position) {
        // Positions of zero or below, negative ones included, select the first item.
        if (position > 0) {
            super.singleSelected(getItem(position));
        } else {
            super.singleSelected(getItem(0));
        }
    }

    @Override
    public void singleSelected(Object object) {
        setSelectedType((TradeSettings.Type) object);
    }

    public void setSelectedType(TradeSettings.Type type) {
        if (type == null) {
            super.singleSelected(getItem(0));
        } else {
            super.singleSelected(type);
        }
    }

    public void selectByCode(String typeCode) {
        TradeSettings.Type selectedType = null;
        // Every item is checked and a later match overwrites an earlier one, so with codes A, B, A
        // a search for A selects the third item; no match leaves the current selection.
        for (int i = 0; i < getItems().size(); i++) {
            selectedType = TextUtils.equals(typeCode,
                    ((TradeSettings.Type) getItems().get(i)).getCode())
                    ? (TradeSettings.Type) getItems().get(i) : selectedType;
        }
        if (selectedType != null) {
            super.singleSelected(selectedType);
        }
    }

    private static class TypeViewHolder {
        TextView name;
    }
}
