/*
 * Binds Action items to multi-choice list rows and reuses row views through a view holder stored
 * in each view's tag. Each row shows the action name, and the adapter's selection state for that
 * position is copied onto both the title and the icon.
 */
package com.lorneza.app.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorneza.app.R;
import com.lorneza.app.model.Action;
import com.lorneza.app.view.listview.BaseAdapter;

public class ActionAdapter extends BaseAdapter<Action>{
    public ActionAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ActionViewHolder viewHolder;
        // A fresh view has no holder yet, so its children are looked up once and cached in the
        // tag; a recycled view reuses that holder.
        if (convertView == null) {
            viewHolder = new ActionViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.list_item_choice_multi, parent, false);
            viewHolder.titleView = (TextView) convertView.findViewById(android.R.id.text1);
            viewHolder.iconView = (ImageView) convertView.findViewById(android.R.id.icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ActionViewHolder) convertView.getTag();
        }

        Action action = getItem(position);
        viewHolder.titleView.setText(action.getName());
        // Both branches set the state explicitly because a recycled row still carries the selected
        // state of the item it last showed.
        if (getItemSelected(position)) {
            viewHolder.titleView.setSelected(true);
            viewHolder.iconView.setSelected(true);
        } else {
            viewHolder.titleView.setSelected(false);
            viewHolder.iconView.setSelected(false);
        }
        return convertView;

    }


    private static class ActionViewHolder {
        TextView titleView;
        ImageView iconView;
    }
}
