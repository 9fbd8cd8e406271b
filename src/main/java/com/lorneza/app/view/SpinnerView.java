/*
 * Shows a labelled row whose second text displays the current choice from parallel arrays of
 * display names and values, and opens a single-choice dialog when tapped. The label, names, values
 * and starting position come from XML attributes or setters. mPosition is the shared index into
 * mNames, mValues and mDifferenceNames. setPosition refreshes the shown text. A pick in the dialog
 * goes through setPosition and then reports the index and its value to the OnItemSelectedListener.
 */
package com.lorneza.app.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorInt;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorneza.app.R;
import com.lorneza.app.fragment.adapter.ChoiceAdapter;
import com.lorneza.app.model.Action;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.brisatia.mobile.logging.Log;

@NBSInstrumented
public class SpinnerView extends LinearLayout implements View.OnClickListener {

    private TextView mLabelView;
    private TextView mValueView;
    private String mLabel;
    private String[] mNames;
    private String[] mValues;
    /**
     * Optional string resource ids that, when set, are shown instead of mNames, so both arrays
     * must line up by index.
     */
    private int[] mDifferenceNames;
    /**
     * Index of the current choice, where -1 means none; it keeps whatever setPosition received,
     * even when that is out of range.
     */
    private int mPosition;
    private OnItemSelectedListener mOnItemSelectedListener;

    public SpinnerView(Context context) {
        super(context);
        initViews(context, null);
    }

    public SpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public SpinnerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SpinnerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context, attrs);
    }

    /**
     * Reads styleable indices 0 (label), 1 (names), 3 (values) and 2 (position, default -1). The
     * final setPosition call needs these and mValueView already in place.
     */
    private void initViews(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.SpinnerView);
            mLabel = a.getString(0);
            mNames = toStringArray(a.getTextArray(1));
            mValues = toStringArray(a.getTextArray(3));
            mPosition = a.getInt(2, -1);
            a.recycle();
        }
        // Inflates into this layout, which must provide TextViews with ids android.R.id.text1 and
        // text2 for the lookups below.
        inflate(getContext(), R.layout.layout_item_select, this);
        mLabelView = (TextView) findViewById(android.R.id.text1);
        mValueView = (TextView) findViewById(android.R.id.text2);
        setOnClickListener(this);
        mLabelView.setText(mLabel);
        Log.d("mLabel " + mLabel + " ,mNames=" + Arrays.toString(mNames)+ " ,mValues=" + Arrays.toString(mValues));
        setPosition(mPosition);
    }

    /**
     * Converts each element with toString; a null array gives null, so an absent attribute leaves
     * its field null.
     */
    private String[] toStringArray(CharSequence[] textArray) {
        String[] result = null;
        if (textArray != null) {
            result = new String[textArray.length];
            for (int i = 0; i < textArray.length; i++) {
                result[i] = textArray[i].toString();
            }
        }
        return result;

    }

    /**
     * Resolves the attribute against this view's theme and returns 0 when it holds no color; the
     * array is recycled even if getColor throws.
     */
    @ColorInt
    public int getThemeAttrColor(@AttrRes int attr) {
        TypedArray ta = getContext().obtainStyledAttributes(null, new int[]{attr});
        try {
            return ta.getColor(0, 0);
        } finally {
            ta.recycle();
        }
    }

    public String[] getNames() {
        return mNames;
    }

    /**
     * Does not refresh the displayed text, so call setPosition afterwards to show an entry from
     * the new names.
     */
    public void setNames(String[] mNames) {
        this.mNames = mNames;
    }

    public int[] getDifferenceNames() {
        return mDifferenceNames;
    }

    public void setDifferenceNames(int[] mDifferenceNames) {
        this.mDifferenceNames = mDifferenceNames;
    }

    public String[] getValues() {
        return mValues;
    }

    public void setValues(String[] mValues) {
        this.mValues = mValues;
    }

    public int getPosition() {
        return mPosition;
    }

    /**
     * Resource ids in mDifferenceNames take priority over mNames. An out-of-range position such as
     * -1 still updates mPosition but leaves the shown text and color as they were.
     */
    public void setPosition(int position) {
        mPosition = position;
        if(null != mDifferenceNames){
            if(mPosition >= 0 && mPosition < mDifferenceNames.length){
                mValueView.setTextColor(getThemeAttrColor(R.attr.commonTextValue));
                mValueView.setText(getResources().getString(mDifferenceNames[mPosition]));
            }
        }else{
            if(mPosition >= 0 && null != mNames && mPosition < mNames.length) {
                mValueView.setTextColor(getThemeAttrColor(R.attr.commonTextValue));
                mValueView.setText(mNames[mPosition]);
            }
        }
    }

    /**
     * Scans every value and keeps the last match, so duplicates resolve to the highest index, and
     * no match passes -1. Example: values {"a","b","a"} with "a" selects position 2.
     */
    public void setSelectValue(String value) {
        int position = -1;
        for (int i = 0; mValues != null && i < mValues.length; i++) {
            if (TextUtils.equals(mValues[i], value)) {
                position = i;
            }
        }
        setPosition(position);
    }

    /**
     * Returns null when there are no values or mPosition lies outside mValues.
     */
    public String getSelectValue() {
        String result = null;
        if (mValues != null && mPosition >= 0 && mPosition < mValues.length) {
            result = mValues[mPosition];
        }
        return result;
    }


    public void setOnItemSelectedListener(
            OnItemSelectedListener onItemSelectedListener) {
        mOnItemSelectedListener = onItemSelectedListener;
    }

    @Override
    public void onClick(View v) {
        // Pairs values[i] with names[i], looping over the names, so mValues must be at least as
        // long as mNames.
        ChoiceAdapter adapter = new ChoiceAdapter(getContext().getApplicationContext());
        List<Action> actionlist = new ArrayList<>();
        for (int i = 0; i < getNames().length; i++) {
            actionlist.add(new Action(getValues()[i], getNames()[i]));
        }
        adapter.addAll(actionlist);
        final CommonAlertDialog dialog = CommonAlertDialog.creatDialog(getContext());
        dialog.setTitle(null);
        // Marks the current position as checked before the dialog is shown.
        adapter.singleSelected(mPosition);
        dialog.setListViewInfo(adapter, new CommonAlertDialog.OnDialogItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismisses the dialog, then updates the display, then reports the value at the
                // tapped index.
                dialog.dismiss();
                setPosition(position);
                if (mOnItemSelectedListener != null) {
                    mOnItemSelectedListener.onItemSelected(position, mValues[position]);
                }

            }
        });
        dialog.show();
        // Back press and taps outside close the dialog without changing the selection.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position, String value);
    }
}
