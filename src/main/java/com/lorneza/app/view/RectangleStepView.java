/*
 * Draws a two-segment progress bar with a text label, where the first segment stands for completed
 * steps and the second for the steps that remain. The setters only store the step counts,
 * percentage, color, alpha and title, and nothing changes on screen until showRectangleStepView
 * runs. That method computes the percentage when none was set, formats the label, and sets both
 * segments' layout weights and colors.
 */
package com.lorneza.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorneza.app.R;

import java.math.BigDecimal;

public class RectangleStepView extends LinearLayout{
   private TextView mCompleteStepTextView;
   private TextView mLeftStepTextView;

    private TextView mOpenAccountScheduleTextView;
   private int mIntCurrentStep = 1;
   private int mIntTotalStep = 1;
   /**
    * Alpha of the remaining-steps segment, which makes it look like a faded copy of the completed
    * segment's color.
    */
   private float mFloatAlphe = (float) 0.1;
   private View mRootView;
   /**
    * A value of 0 means unset, so an explicit 0 is also replaced by the computed percentage.
    */
   private int mIntSchedule = 0;
   private int mTitle = 0;
   private int mBackgroundColor;

    public RectangleStepView(Context context, @Nullable AttributeSet
            attrs) {
        super(context, attrs);
        initView(context, attrs);
       // Set after inflation from the theme's commonTextError color; a theme without that
       // attribute yields 0, which is fully transparent.
       mBackgroundColor = getThemeAttrColor(R.attr.commonTextError);
    }

    private void initView(Context context, AttributeSet attrs) {
        if(mRootView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // With attachToRoot true, inflate returns this view itself, so the lookups below
            // search its newly added children.
            mRootView = inflater.inflate(R.layout.open_account_rectangle_step_view, this, true);
        }
        mCompleteStepTextView = mRootView.findViewById(R.id.text_open_account_step_complete);
        mLeftStepTextView = mRootView.findViewById(R.id.text_open_account_step_left);
        mOpenAccountScheduleTextView = mRootView.findViewById(R.id.text_open_account_schedule);
    }
    @ColorInt
    public int getThemeAttrColor(@AttrRes int attrColor) {
        TypedArray a = getContext().obtainStyledAttributes(null, new int[] {attrColor});
        try {
            return a.getColor(0, 0);
        } finally {
            a.recycle();
        }
        //不考虑不存在该属性的情况
    }


    public void setRectangleStepViewStep(int currentStep, int totalStep) {
        this.mIntCurrentStep = currentStep;
        this.mIntTotalStep = totalStep;
    }
    public void setRectangleStepSchedule(int schedule){
        this.mIntSchedule = schedule;
    }
    /**
     * A color resource id; the view keeps its color (the default is the theme's error color).
     */
    public void setRectangleStepViewColor(int resId) {
        this.mBackgroundColor = getResources().getColor(resId);
    }

    public void setRectangleStepViewLeftAlpha(float alpha) {
        this.mFloatAlphe = alpha;
    }

    public void setRectangleStepViewTitle(int title) {
        this.mTitle = title;
    }

    private String ConstructNewString(Context context,String newTitle){
        String title =  context.getString(R.string.account_rectangle_step_view_schedule);
        //取冒号前面的字符串
        String expectTitle = title.substring(0,title.indexOf(":"));
       // replace swaps every occurrence of the prefix; e.g. a template 'Progress:%d' with new
       // title 'Steps' becomes 'Steps:%d'.
       return  title.replace(expectTitle,newTitle);
    }

    private int Calculation(){
        BigDecimal stepCount = new BigDecimal(Integer.toString(mIntCurrentStep));
        BigDecimal totalCount = new BigDecimal(Integer.toString(mIntTotalStep));
        // Divides to two decimals, rounding half up, then scales to a whole percentage: 1 of 3
        // gives 0.33 and then 33, and 1 of 4 gives 0.25 and then 25. A total of 0 makes the
        // division throw ArithmeticException.
        float result = stepCount.divide(totalCount, 2, BigDecimal.ROUND_HALF_UP).floatValue();
        return (int)(100*result);
    }
    public void showRectangleStepView(Context context) {
        //没有设置进度，则进度等于当前的步数除以总的步数
        int schedule = this.mIntSchedule;
        if(schedule == 0){
            schedule = Calculation();
        }

        //没有设置标题则为默认
        if(this.mTitle!=0){
            // The custom title replaces the label's prefix, and the percentage is passed as the
            // only format argument.
            mOpenAccountScheduleTextView.setText(String.format(ConstructNewString(context,context
                    .getString(mTitle)),schedule));
        }else{
            mOpenAccountScheduleTextView.setText(String.format(context.getString(R.string.account_rectangle_step_view_schedule)
                    ,schedule));
        }

        LayoutParams completeParms = (LayoutParams)mCompleteStepTextView
                .getLayoutParams();
        // The weights split the row by step counts; e.g. current 2 of total 5 gives weights 2 and
        // 3.
        completeParms.weight = mIntCurrentStep;
        mCompleteStepTextView.setLayoutParams(completeParms);
        mCompleteStepTextView.setBackgroundColor(mBackgroundColor);

        LayoutParams leftParms = (LayoutParams)mLeftStepTextView
                .getLayoutParams();
        leftParms.weight = mIntTotalStep - mIntCurrentStep;
        mLeftStepTextView.setLayoutParams(leftParms);
        mLeftStepTextView.setBackgroundColor(mBackgroundColor);
        mLeftStepTextView.setAlpha(mFloatAlphe);

    }

}
