// Stand-in for ExpandableLayout (com.github.aakira:expandable-layout): ExpandableLinearLayout, a
// LinearLayout that collapses to no height and expands back to its content. It starts expanded and
// changes at once, without animation.
package com.github.aakira.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class ExpandableLinearLayout extends LinearLayout {
    private boolean expanded = true;
    private int expandedHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

    public ExpandableLinearLayout(Context context) {
        super(context);
    }

    public ExpandableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expand() {
        if (!expanded) {
            expanded = true;
            setHeight(expandedHeight);
        }
    }

    public void collapse() {
        if (expanded) {
            expanded = false;
            ViewGroup.LayoutParams params = getLayoutParams();
            if (params != null) {
                expandedHeight = params.height;
            }
            setHeight(0);
        }
    }

    private void setHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.height = height;
            setLayoutParams(params);
        }
    }
}
