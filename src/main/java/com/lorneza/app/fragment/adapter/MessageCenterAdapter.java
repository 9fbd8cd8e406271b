/*
 * Shows each QuoteMessage as a row from list_item_message_center with only its title and creation
 * time filled in. getView inflates a row once, keeps its four TextViews in a MessageItemHolder
 * stored as the view's tag, and reads that holder back when the list passes in a recycled row.
 */
package com.lorneza.app.fragment.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorneza.app.R;
import com.lorneza.app.model.message.QuoteMessage;
import com.lorneza.app.view.listview.BaseAdapter;

/**
 * 消息中心Adapter
 */

public class MessageCenterAdapter extends BaseAdapter<QuoteMessage> {
	public MessageCenterAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageCenterItems.MessageItemHolder messageItemHolder;
		if (convertView == null) {
			messageItemHolder = new MessageCenterItems.MessageItemHolder();
			// With a null parent the inflater ignores the layout params declared on the row's root
			// element.
			convertView = getInflater().inflate(R.layout.list_item_message_center, null);
			messageItemHolder.titleView = (TextView) convertView.findViewById(R.id.text_message_title);
			messageItemHolder.timeView = (TextView) convertView.findViewById(R.id.text_message_time);
			messageItemHolder.accountView = (TextView) convertView.findViewById(R.id.text_message_account);
			messageItemHolder.contentView = (TextView) convertView.findViewById(R.id.text_message_content);
			convertView.setTag(messageItemHolder);
		} else {
			// A recycled row must carry the holder set when it was first inflated, or this cast
			// throws.
			messageItemHolder = (MessageCenterItems.MessageItemHolder) convertView.getTag();
		}

		QuoteMessage quoteMessage = getItem(position);
		messageItemHolder.titleView.setText(quoteMessage.getTitle());
		messageItemHolder.timeView.setText(quoteMessage.getCreated_time());

		// 对于消息中心，不需要显示账号和内容
		messageItemHolder.accountView.setVisibility(View.GONE);
		// Hiding the two views on every bind means a recycled row never shows them.
		messageItemHolder.contentView.setVisibility(View.GONE);
		return convertView;
	}
}
