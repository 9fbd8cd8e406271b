/*
 * Fills grid cells with the name and value of each Frequency item from the BaseAdapter's list.
 * getView inflates a cell only when no recycled view is given. It caches the cell's two text views
 * in a holder stored as the view's tag, and on reuse reads that holder back, so each bind only
 * sets text.
 */
package com.lorneza.app.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorneza.app.R;
import com.lorneza.app.model.trade.Frequency;
import com.lorneza.app.view.listview.BaseAdapter;

public class FrequencyAdapter extends BaseAdapter<Frequency> {

    private Context context;
    public FrequencyAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        FrequencyViewHolder holder;
        Frequency item = getItem(i);
        // A recycled cell already carries its holder in the tag, so the id lookups happen once per
        // inflated cell rather than on every bind.
        if (view == null) {
            holder = new FrequencyViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.grid_item_frequnecy, viewGroup, false);
            holder.nameView = (TextView) view.findViewById(R.id.text_name);
            holder.valueView = (TextView) view.findViewById(R.id.text_num);
            view.setTag(holder);
        } else {
            holder = (FrequencyViewHolder) view.getTag();
        }
        holder.nameView.setText(item.getName());
        holder.valueView.setText(item.getValue());
        return view;
    }


    class FrequencyViewHolder{
        TextView nameView;
        TextView valueView;
    }
}
