/*
 * Renders each Action as a row with its name and a check icon that shows only for positions the
 * base adapter reports as selected. A new row is inflated once and its two views cached in a
 * holder kept as the row's tag, and later binds of a recycled row reuse that holder.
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

public class ChoiceAdapter extends BaseAdapter<Action> {

    public ChoiceAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChoiceHolder holder;
        if (convertView == null) {
            holder = new ChoiceHolder();
            // Inflating with the parent but attachToRoot false gives the row the parent's layout
            // params without adding it, since the list adds rows itself.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_choice, parent, false);
            holder.titleText = (TextView) convertView.findViewById(android.R.id.text1);
            holder.checkIcon = (ImageView) convertView.findViewById(android.R.id.icon);
            convertView.setTag(holder);
        } else {
            holder = (ChoiceHolder) convertView.getTag();
        }
        Action item = getItem(position);
        holder.titleText.setText(item.getName());
        // Both branches set visibility because a recycled row keeps whatever state its previous
        // position left.
        if (getItemSelected(position)) {
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checkIcon.setVisibility(View.GONE);
        }
        return convertView;
    }

    private static class ChoiceHolder {
        TextView titleText;
        ImageView checkIcon;
    }

}
