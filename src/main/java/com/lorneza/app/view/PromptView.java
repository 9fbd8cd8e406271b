/*
 * Covers a host screen with either a loading indicator or a tip message, or hides itself so the
 * content beneath shows. init inflates both child layouts into this vertical, centered container,
 * which starts hidden. showLoading, showPrompt and showContent then switch which child is visible
 * and also set the container's own visibility. Clicks on the tip text and on the bottom jump text
 * go to listeners that may be set at any time, because the click handlers read the listener fields
 * on each click.
 */
package com.lorneza.app.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorneza.app.R;

/**
 * 用于显示某些状态，如 loading、无数据、无网络等以及操作提示信息;
 */

public class PromptView extends LinearLayout {
    /**
     * Both children stay attached for the view's whole lifetime; only their visibility changes.
     */
    private View loadingLayout, tipsLayout;
    private TextView tipsText;
    private TextView bottomJumpText;
    private TextView loadingText;
    private OnPromptClickListener onPromptClickListener;
    private OnBottomClickListener onBottomClickListener;

    public interface OnPromptClickListener {
        public void onClick(View v);
    }

    public interface OnBottomClickListener {
        public void onClick(View v);
    }

    public PromptView(Context context) {
        super(context);
        init(context);
    }

    public PromptView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);
        setGravity(Gravity.CENTER);
        // Stays hidden until one of the show methods is called.
        setVisibility(View.GONE);
        setOrientation(LinearLayout.VERTICAL);

        // Inflated with attachToRoot false so this container supplies the layout params, then
        // added explicitly below, with the tips block placed above the loading block.
        loadingLayout = inflater.inflate(R.layout.common_view_loading, this, false);
        tipsLayout = inflater.inflate(R.layout.common_view_tips, this, false);
        tipsText = (TextView) tipsLayout.findViewById(R.id.common_tips_text);
        bottomJumpText = (TextView) tipsLayout.findViewById(R.id.text_bottom_click_jump);
        loadingText = (TextView) loadingLayout.findViewById(R.id.common_loading_text);
        addView(tipsLayout);
        addView(loadingLayout);
        setGravity(Gravity.CENTER);
        initListeners();
    }

    public void initListeners() {
        // Each wrapper checks for null on every click, so a click with no listener set does
        // nothing.
        tipsText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPromptClickListener != null) {
                    onPromptClickListener.onClick(v);
                }
            }
        });

        bottomJumpText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBottomClickListener != null) {
                    onBottomClickListener.onClick(v);
                }
            }
        });
    }

    public void setOnPromptClickListener(OnPromptClickListener onPromptClickListener) {
        this.onPromptClickListener = onPromptClickListener;
    }

    public void setOnBottomClickListener(OnBottomClickListener onBottomClickListener) {
        this.onBottomClickListener = onBottomClickListener;
    }


    /**
     * 显示内容:
     */
    public void showContent() {
        // Hides the whole overlay as well as both children, so each later show call has to set
        // both levels again, as showLoading and showTips do.
        tipsLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        setVisibility(View.GONE);
    }


    /**
     * 默认显示 Loading 文本:
     */
    public void showLoading() {
        tipsLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        this.setVisibility(View.VISIBLE);
    }

    private void showTips() {
        tipsLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        this.setVisibility(View.VISIBLE);

    }

    /**
     * 提示文本:
     */
    public void showLoading(String text) {
        // Switches to the loading state first, then replaces the default text.
        showLoading();
        loadingText.setText(text);
    }

    /**
     * Toggles only the bottom jump text inside the tips block; it appears on screen only while the
     * tips block is visible.
     */
    public void showBottomJump(boolean show) {
        if (show) {
            bottomJumpText.setVisibility(View.VISIBLE);
        } else {
            bottomJumpText.setVisibility(View.GONE);
        }
    }

    public void setBottomText(String hint) {
        bottomJumpText.setText(hint);
    }

    /**
     * Changes the loading text only and leaves the overlay's visibility as it was.
     */
    public void showLoading(@StringRes int resId) {
        loadingText.setText(resId);
    }

    public void showPrompt(String message) {
        // Looks up the theme's emptyDrawable attribute with references resolved; if the theme
        // lacks it, resourceId stays 0 and getDrawable throws Resources.NotFoundException.
        TypedValue typedValue = new TypedValue();
        getContext().getTheme().resolveAttribute(R.attr.emptyDrawable, typedValue, true);
        showPrompt(message, getResources().getDrawable(typedValue.resourceId));
    }

    public void showPrompt(Spanned spanned) {
        TypedValue typedValue = new TypedValue();
        getContext().getTheme().resolveAttribute(R.attr.emptyDrawable, typedValue, true);
        showPrompt(spanned, getResources().getDrawable(typedValue.resourceId));
    }

    public void showPrompt(@StringRes int message) {
        TypedValue typedValue = new TypedValue();
        getContext().getTheme().resolveAttribute(R.attr.emptyDrawable, typedValue, true);
        showPrompt(getResources().getString(message),
                getResources().getDrawable(typedValue.resourceId));
    }

    /**
     * Resolves both resource ids here and passes the results to the String and Drawable variant.
     */
    public void showPrompt(@StringRes int message, @DrawableRes int drawableResId) {
        showPrompt(getResources().getString(message), getResources().getDrawable(drawableResId));
    }

    public void showPrompt(String message, Drawable drawable) {
        showTips();
        tipsText.setText(message);
        // Bounds come from the intrinsic size because setCompoundDrawables uses the drawable's own
        // bounds; the drawable sits in the top slot, above the text.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        tipsText.setCompoundDrawables(null, drawable, null, null);
    }

    public void showPrompt(Spanned spanned, Drawable drawable) {
        // Follows the same steps as the String variant but keeps the span styling of the text.
        showTips();
        tipsText.setText(spanned);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        tipsText.setCompoundDrawables(null, drawable, null, null);
    }
}
