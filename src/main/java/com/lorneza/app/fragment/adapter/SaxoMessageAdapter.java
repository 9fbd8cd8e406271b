/*
 * Shows each SaxoMessage as a row from list_item_message_saxo through BaseViewHolder, which
 * creates or reuses the row for convertView. Each call sets the title, time and content again and
 * picks the title colour from the message's read flag.
 */
package com.lorneza.app.fragment.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lorneza.app.R;
import com.lorneza.app.model.message.SaxoMessage;
import com.lorneza.app.view.listview.BaseAdapter;
import com.lorneza.app.view.listview.BaseViewHolder;

/**
 * Saxo消息列表Adapter
 */

public class SaxoMessageAdapter extends BaseAdapter<SaxoMessage> {
	public SaxoMessageAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseViewHolder viewHolder = BaseViewHolder
				.createViewHolder(getContext(), convertView, parent, R.layout.list_item_message_saxo);

		SaxoMessage saxoMessage = getItem(position);
		viewHolder.setText(R.id.text_message_title, saxoMessage.getTitle());
		viewHolder.setText(R.id.text_message_time, saxoMessage.getCreated_time());
		viewHolder.setText(R.id.text_message_content, saxoMessage.getContent());
		// Read messages get the theme's commonTextContent colour and unread ones commonTextTitle;
		// because the colour is set on every bind, a recycled row drops the previous item's
		// colour.
		viewHolder.setTextColor(R.id.text_message_title,
				getThemeAttrColor(saxoMessage.isRead() ? R.attr.commonTextContent : R.attr.commonTextTitle));
		return viewHolder.getConvertView();
	}
}
