/*
 * Fills message-center rows for advert messages by reusing TradeMessageAdapter's view holder and
 * row layout. Only the title (the message name) and the creation time are shown; the account and
 * content views are hidden on every bind.
 */
package com.lorneza.app.fragment.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorneza.app.R;
import com.lorneza.app.model.message.AdvertMessage;
import com.lorneza.app.view.listview.BaseAdapter;

public class AdvertMessageAdapter extends BaseAdapter<AdvertMessage> {

    public AdvertMessageAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TradeMessageAdapter.TradeMessageViewHolder holder;
        if (convertView == null) {
            holder = new TradeMessageAdapter.TradeMessageViewHolder();
            // Inflated without a parent, so layout parameters declared on the row's root element
            // are not applied.
            convertView = getInflater().inflate(R.layout.list_item_message_center, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.text_message_title);
            holder.timeView = (TextView) convertView.findViewById(R.id.text_message_time);
            holder.accountView = (TextView) convertView.findViewById(R.id.text_message_account);
            holder.contentView = (TextView) convertView.findViewById(R.id.text_message_content);
            convertView.setTag(holder);
        } else {
            holder = (TradeMessageAdapter.TradeMessageViewHolder) convertView.getTag();
        }
        AdvertMessage message = getItem(position);
        holder.titleView.setText(message.getName());
        holder.timeView.setText(message.getCreated_at());
        // Hidden on every bind, so a row recycled from a layout that showed these fields still
        // shows nothing here.
        holder.accountView.setVisibility(View.GONE);
        holder.contentView.setVisibility(View.GONE);
        return convertView;
    }
}
