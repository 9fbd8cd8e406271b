/*
 * Renders each DataType as a single-title list row whose width is fixed by the caller and whose
 * selected state follows the base adapter's select type. getView reapplies the stored width on
 * every bind, so a call to setTitleWidth shows up as rows are rebound.
 */
package com.lorneza.app.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorneza.app.R;
import com.lorneza.app.stock.model.DataType;
import com.lorneza.app.view.listview.BaseAdapter;

public class DataTypeAdapter extends BaseAdapter<DataType> {
    private static class TitleViewHolder {
        TextView title;
    }

    /**
     * Layout width in pixels for every title; it stays 0 until setTitleWidth is called.
     */
    private int titleWidth;

    // 为 title 设置宽度
    public void applyTitleWidth(TextView titleView, int width) {
        // The cast requires the title's layout params to be LinearLayout.LayoutParams; any other
        // kind throws ClassCastException.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleView.getLayoutParams();
        params.width = width;
        titleView.setLayoutParams(params);
    }

    public DataTypeAdapter(Context context) {
        super(context);
    }

    // 设置标题的宽度为一个固定的值
    public void setTitleWidth(int width) {
        this.titleWidth = width;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TitleViewHolder holder;
        if (convertView == null) {
            holder = new TitleViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_type, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.list_item_type_title);
            convertView.setTag(holder);
        } else {
            holder = (TitleViewHolder) convertView.getTag();
        }
        applyTitleWidth(holder.title, titleWidth);
        DataType dataType = getItem(position);
        holder.title.setText("" + dataType.getName());
        // A select type of 1 marks the title selected and any other value clears it, which must be
        // set both ways because recycled rows carry the previous row's state.
        if(getItemViewSelectType(position) == 1){
            holder.title.setSelected(true);
        }else{
            holder.title.setSelected(false);
        }
        return convertView;
    }
}
