/*
 * Horizontal scroll view that forwards each scroll position change to one optional listener after
 * the framework has handled it, passing the new and old offsets unchanged.
 */
package com.lorneza.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class MyHorizontalScrollView extends HorizontalScrollView {

	/**
	 * Single listener, replaced on each setter call; null turns forwarding off.
	 */
	OnScrollChangedLinstener linstener;
	
	public MyHorizontalScrollView(Context context) {
		super(context);
	}
	
	public MyHorizontalScrollView(Context context, AttributeSet attr){
		super(context,attr);
	}
	
	public MyHorizontalScrollView(Context context, AttributeSet attr, int defStyle){
		super(context,attr,defStyle);
	}

	@Override
	protected void onScrollChanged(int horizontalOffset, int verticalOffset,
			int oldHorizontalOffset, int oldVerticalOffset) {
		// Super runs first so the view's own scroll handling is done before the listener sees the
		// offsets.
		super.onScrollChanged(horizontalOffset, verticalOffset, oldHorizontalOffset, oldVerticalOffset);
		if (linstener != null) {
			linstener.onScrollChanged(horizontalOffset,verticalOffset,oldHorizontalOffset, oldVerticalOffset);
		}
	}

	public void setOnScrollChangedLinstener(
			OnScrollChangedLinstener linstener) {
		this.linstener = linstener;
	}
	
	public interface OnScrollChangedLinstener {
		public void onScrollChanged(int horizontalOffset, int verticalOffset,
				int oldHorizontalOffset, int oldVerticalOffset) ;
	}
}
