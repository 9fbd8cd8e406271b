/*
 * Shows trade messages as rows with a title, a relative creation time and the content. getView
 * inflates a row through the base adapter's inflater only when no recycled view is given, and
 * keeps the row's text views in a holder tag. The account view is hidden on every bind.
 */
package com.lorneza.app.fragment.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorneza.app.R;
import com.lorneza.app.model.message.TradeMessage;
import com.lorneza.app.util.TimeUtils2;
import com.lorneza.app.view.listview.BaseAdapter;

public class TradeMessageAdapter extends BaseAdapter<TradeMessage> {

    public TradeMessageAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TradeMessageViewHolder holder;
        if (convertView == null) {
            holder = new TradeMessageViewHolder();
            convertView = getInflater().inflate(R.layout.list_item_message_center, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.text_message_title);
            holder.timeView = (TextView) convertView.findViewById(R.id.text_message_time);
            holder.accountView = (TextView) convertView.findViewById(R.id.text_message_account);
            holder.contentView = (TextView) convertView.findViewById(R.id.text_message_content);

            convertView.setTag(holder);
        } else {
            holder = (TradeMessageViewHolder) convertView.getTag();
        }

        TradeMessage item = getItem(position);
        holder.titleView.setText(item.getTitle());
        // The created time is turned into a relative description by TimeUtils2 rather than shown
        // as stored.
        holder.timeView.setText(TimeUtils2.getRelativeTimeDescription(item.getCreated_time()));
        holder.accountView.setVisibility(View.GONE);
        holder.contentView.setText(item.getContent());
        return convertView;
    }

    /**
     * Public and static, so the holder type can be referenced outside this adapter; its fields are
     * package-visible and are set only in getView.
     */
    public static class TradeMessageViewHolder {
        TextView titleView;
        TextView timeView;
        TextView accountView;
        TextView contentView;
    }
}
