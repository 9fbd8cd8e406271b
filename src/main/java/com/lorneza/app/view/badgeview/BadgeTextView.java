package com.lorneza.app.view.badgeview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A badge over the top right corner of a target view: a dot, or a count when one is set
 * (setBadgeCount). setTargetView puts the target in a FrameLayout with the badge when its parent
 * is not one already.
 */
public class BadgeTextView extends AppCompatTextView {

    private final GradientDrawable background = new GradientDrawable();
    private int mDefaultTopPadding;
    private int mDefaultRightPadding;
    private int badgeCount;

    public BadgeTextView(Context context) {
        super(context);
        background.setShape(GradientDrawable.OVAL);
        background.setColor(Color.RED);
        setBackground(background);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dp(8), dp(8));
        params.gravity = Gravity.TOP | Gravity.END;
        setLayoutParams(params);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setBadgeColor(int color) {
        background.setColor(color);
        setBackground(background);
    }

    /** Offset of the badge from the target's top edge, in pixels. */
    public void setmDefaultTopPadding(int top) {
        this.mDefaultTopPadding = top;
        applyMargins();
    }

    /** Offset of the badge from the target's right edge, in pixels. */
    public void setmDefaultRightPadding(int right) {
        this.mDefaultRightPadding = right;
        applyMargins();
    }

    private void applyMargins() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.topMargin = mDefaultTopPadding;
        params.rightMargin = mDefaultRightPadding;
        setLayoutParams(params);
    }

    /** Shows count in the badge; 0 or less turns it back into a dot. */
    public void setBadgeCount(int count) {
        this.badgeCount = count;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        if (count > 0) {
            setText(String.valueOf(count));
            background.setShape(GradientDrawable.RECTANGLE);
            background.setCornerRadius(dp(8));
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = dp(16);
            setMinWidth(dp(16));
            setPadding(dp(4), 0, dp(4), 0);
        } else {
            setText("");
            background.setShape(GradientDrawable.OVAL);
            params.width = dp(8);
            params.height = dp(8);
            setMinWidth(0);
            setPadding(0, 0, 0, 0);
        }
        setBackground(background);
        setLayoutParams(params);
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    public void setBadgeShown(boolean shown) {
        setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    /** Places the badge over target; a null target leaves it where it is. */
    public void setTargetView(View target) {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (target == null || !(target.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent instanceof FrameLayout) {
            parent.addView(this);
            return;
        }
        // Puts a FrameLayout in the target's place, with the target and the badge in it.
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout container = new FrameLayout(getContext());
        parent.addView(container, index, targetParams);
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(this);
    }
}
