/*
 * A ListView that measures itself at the height of all its rows rather than scrolling within a
 * bounded height.
 */
package com.lorneza.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class AllListView extends ListView {
	public AllListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AllListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AllListView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The largest size that fits in MeasureSpec's size bits, with AT_MOST, so the list reports
		// its full content height.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
