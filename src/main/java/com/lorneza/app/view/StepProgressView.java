/*
 * Builds a horizontal row with one step item per name from the XML attribute. Every step up to the
 * current one is shown selected, and the bar of each earlier step is filled. Items are created
 * only once in initViews; with no attributes or no names, mViews stays null and setStep does
 * nothing. setStep then restyles the existing items from its argument.
 */
package com.lorneza.app.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorneza.app.R;

import java.util.ArrayList;
import java.util.List;

public class StepProgressView extends LinearLayout {
    private String[] mNames;
    private int[] mIcons;
    /**
     * Step index read from XML (default 0); items whose index is at most this value are shown
     * selected.
     */
    private int mStep;
    /**
     * Inflated item views in name order, so setStep can restyle each one by index.
     */
    private List<View> mViews;

    public StepProgressView(Context context) {
        super(context);
        initViews(context,null);
    }

    public StepProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context,attrs);
    }

    public StepProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context,attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StepProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context,attrs);
    }

    private void initViews(Context context, @Nullable AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        if(null!=attrs){
            TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.StepProgressView);
            mNames = toStringArray(a.getTextArray(0));
            mStep = a.getInt(1, 0);
            a.recycle();
        }
        // With no names, no items are created and mViews stays null.
        if(mNames==null || mNames.length<=0){
            return;
        }
        mViews = new ArrayList<>();
        for (int i = 0; i < mNames.length; i++) {
            View v = inflate(getContext(),R.layout.layout_step_item,null);
            mViews.add(v);
            // All but the last item use weight 1 to share the remaining width evenly. The last
            // item wraps its content with weight 0, so the row ends at its icon.
            LayoutParams layoutParams = new LayoutParams((i == mNames.length-1) ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT, (i == mNames.length-1) ? 0.0f : 1.0f);
            addView(v, layoutParams);
            initStepViews(v, mNames[i], i);
        }
    }

    /**
     * Example with three names and mStep 1: items 0 and 1 are selected, item 0's bar shows
     * progress 1, item 1's shows 0, and item 2's bar is hidden because it is the last step.
     */
    private void initStepViews(View v, String name,int position) {
        ImageView icon = (ImageView) v.findViewById(android.R.id.icon);
        TextView text = (TextView) v.findViewById(android.R.id.text1);
        ProgressBar progressBar = (ProgressBar) v.findViewById(android.R.id.progress);
        text.setText(name);
        icon.setSelected(mStep >= position);
        text.setSelected(mStep >= position);

        // A bar is filled only when its index is below the current step.
        progressBar.setProgress(mStep <=position ? 0 : 1);
        progressBar.setVisibility(position == mNames.length-1 ? GONE : VISIBLE);
    }

    /**
     * Applies the same rules as initStepViews, where step >= i selects and step > i fills, but
     * uses the argument and leaves mStep unchanged. A step past the last index selects every item
     * and fills every visible bar.
     */
    public void setStep(int step) {
        if (mViews == null) {
            return;
        }
        for (int i = 0; i < mViews.size(); i++) {
            ImageView icon = (ImageView) mViews.get(i).findViewById(android.R.id.icon);
            TextView text = (TextView) mViews.get(i).findViewById(android.R.id.text1);
            ProgressBar progressBar = (ProgressBar) mViews.get(i).findViewById(android.R.id.progress);
            text.setText(mNames[i]);
            icon.setSelected(step >= i);
            text.setSelected(step >= i);
            progressBar.setProgress(step > i ? 1 : 0);
            progressBar.setVisibility(i == mNames.length-1 ? GONE : VISIBLE);
        }
    }
    /**
     * A null array gives null.
     */
    private String[] toStringArray(CharSequence[] textArray) {
        String[] result=null;
        if(textArray!=null){
            result=new String[textArray.length];
            for (int i = 0; i < textArray.length; i++) {
                result[i]=textArray[i].toString();
            }
        }
        return result;

    }
}
