/*
 * Feeds hot-topic push messages to a ListView using the message-center row layout. Each row shows
 * the message title, its creation time as a relative description, and its source, with the content
 * line hidden. The row holder is TradeMessageAdapter.TradeMessageViewHolder, stored in the view
 * tag, so these rows share that holder type with the trade message list.
 */
package com.lorneza.app.fragment.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorneza.app.R;
import com.lorneza.app.model.message.HotpotMessage;
import com.lorneza.app.util.TimeUtils2;
import com.lorneza.app.view.listview.BaseAdapter;

/**
 *热点推送Adapter
 */

public class HotpotMessageAdapter extends BaseAdapter<HotpotMessage> {

    public HotpotMessageAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only freshly inflated rows look up their views. Recycled rows get the holder back from
        // their tag, which is set once at inflation.
        TradeMessageAdapter.TradeMessageViewHolder holder = null;
        if (convertView == null) {
            holder = new TradeMessageAdapter.TradeMessageViewHolder();
            // Inflated without a parent, so the root layout params of the row layout are not
            // applied from the list.
            convertView = getInflater().inflate(R.layout.list_item_message_center, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.text_message_title);
            holder.timeView = (TextView) convertView.findViewById(R.id.text_message_time);
            holder.accountView = (TextView) convertView.findViewById(R.id.text_message_account);
            holder.contentView = (TextView) convertView.findViewById(R.id.text_message_content);
            convertView.setTag(holder);
        } else {
            holder = (TradeMessageAdapter.TradeMessageViewHolder) convertView.getTag();
        }

        final HotpotMessage msg = getItem(position);
        holder.titleView.setText(msg.getTitle());
        holder.timeView.setText(TimeUtils2.getRelativeTimeDescription(msg.getCreated_time()));
        holder.accountView.setText(msg.getSource());
        // Content is hidden on every bind, so a recycled row never shows content even if its
        // layout had it visible.
        holder.contentView.setVisibility(View.GONE);
        return convertView;
    }

    public static class MessageViewHolder {
        TextView titleView;
        TextView timeView;
        TextView accountView;
        TextView contentView;
    }
}
