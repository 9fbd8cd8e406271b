/*
 * A GridView that measures itself tall enough for all its items instead of bounding its height and
 * scrolling.
 */
package com.lorneza.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

 public class AllGridView  extends GridView  {  
	  
	    public AllGridView(Context context, final AttributeSet attrs,  
	            final int defStyle) {  
	        super(context, attrs, defStyle);  
	    }  
	  
	    public AllGridView(final Context context, final AttributeSet attrs) {  
	        super(context, attrs);  
	    }  
	  
	    public AllGridView(final Context context) {  
	        super(context);  
	    }  
	  
	    @Override  
	    protected void onMeasure(final int widthMeasureSpec,  
	            final int heightMeasureSpec) {  
	        // Integer.MAX_VALUE >> 2 is the largest size that fits in MeasureSpec's size bits;
	        // AT_MOST with it lets the grid take its full content height.
	        final int expandSpec = MeasureSpec.makeMeasureSpec(  
	                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);  
	        super.onMeasure(widthMeasureSpec, expandSpec);  
	    }  
	  
	}
