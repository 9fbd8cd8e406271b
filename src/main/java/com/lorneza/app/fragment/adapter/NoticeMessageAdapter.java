/*
 * Shows notice messages in the message-center row layout, reusing the view holder type declared in
 * TradeMessageAdapter. Each row shows the title, date and source, and the content line is hidden.
 */
package com.lorneza.app.fragment.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorneza.app.R;
import com.lorneza.app.model.message.NoticeMessage;
import com.lorneza.app.view.listview.BaseAdapter;

public class NoticeMessageAdapter extends BaseAdapter<NoticeMessage> {

    public NoticeMessageAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder type is shared with TradeMessageAdapter, so the four view IDs looked up below
        // must exist in this layout as well.
        TradeMessageAdapter.TradeMessageViewHolder viewHolder;
        if(convertView == null) {
            viewHolder = new TradeMessageAdapter.TradeMessageViewHolder();
            convertView = getInflater().inflate(R.layout.list_item_message_center, null);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.text_message_title);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.text_message_time);
            viewHolder.accountView = (TextView) convertView.findViewById(R.id.text_message_account);
            viewHolder.contentView = (TextView) convertView.findViewById(R.id.text_message_content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TradeMessageAdapter.TradeMessageViewHolder) convertView.getTag();
        }
        NoticeMessage message = getItem(position);
        viewHolder.titleView.setText(message.getTitle());
        viewHolder.timeView.setText(message.getDate());
        viewHolder.accountView.setText(message.getSource());
        // The content view is hidden on every bind, so notice rows never show a message body, even
        // when the view is recycled.
        viewHolder.contentView.setVisibility(View.GONE);
        return convertView;
    }


}
