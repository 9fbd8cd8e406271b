/*
 * Binds each String item to one title row, reusing recycled rows through a ViewHolder, and marks a
 * row selected when the base adapter reports select type 1 for its position.
 */
package com.lorneza.app.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorneza.app.R;
import com.lorneza.app.view.listview.BaseAdapter;

/*
指标标题适配
 */
public class IndexTitleAdapter extends BaseAdapter<String> {
    public IndexTitleAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row is inflated once and its TextView is cached in the tag, so recycled rows skip
        // the lookup.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_index, parent, false);
            holder.title = convertView.findViewById(R.id.listview_item_kline_index_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final String item = getItem(position);

        // Concatenating with "" shows a null item as the text "null" instead of throwing.
        holder.title.setText(item + "");
        // Both branches are needed because a recycled row keeps the selected state of the item it
        // last showed.
        if (getItemViewSelectType(position) == 1) {
            holder.title.setSelected(true);
        } else {
            holder.title.setSelected(false);
        }
        return convertView;
    }

    class ViewHolder {
        TextView title;
    }
}
