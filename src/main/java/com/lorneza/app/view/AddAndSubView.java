/*
 * A stepper of a minus button, a number field and a plus button, moving the value by one fixed
 * unit that initSet sets for both directions. initSet also fixes the decimals and the button
 * labels once. Clicks snap the value to the unit grid, step it, clamp at zero and write formatted
 * text. The text watcher only cleans up the input and reports changed values; it leaves labels and
 * the unit untouched.
 */
package com.lorneza.app.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorneza.app.R;
import com.lorneza.app.stock.quote2.QuoteUtils;

import java.math.BigDecimal;
import java.util.Locale;

import mobi.brisatia.mobile.logging.Log;

public class AddAndSubView extends LinearLayout {

    /**
     * Fraction digits used to round units of 1 or less, and the decimals used with the 0.001
     * fallback unit.
     */
    private static final int MAX_BIT = 3;//默认保留小数位数为3位
    private TextView mAddView;
    private TextView mSubView;
    private EditText mEditText;
    private OnNumChangeListener onNumChangeListener;
    private OnActionListener onActionListener;
    /**
     * Step for both buttons; 1 until initSet replaces it.
     */
    private double minUnit = 1;
    /**
     * Fraction digits the watcher keeps and the formatter writes; set only by initSet.
     */
    private int decimals = 0;
    /**
     * Last reported value, used to suppress repeat notifications of the same number.
     */
    private double lastNum = 0;

    public AddAndSubView(Context context) {
        super(context);
        initViews();
    }

    public AddAndSubView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AddAndSubView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AddAndSubView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.layout_add_sub_view, this);
        mAddView = findViewById(R.id.view_add);
        mSubView = findViewById(R.id.view_sub);
        mEditText = findViewById(R.id.view_num);
        // Offsets the field's id by this view's id, so instances with different ids give their
        // fields different ids.
        mEditText.setId(this.getId() + R.id.view_num);
        mAddView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                addSunNum(true);
            }
        });
        mSubView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                addSunNum(false);
            }
        });
        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String input = s.toString();
                // Drops one leading zero before a non-point character, such as "07" becoming "7",
                // and re-reads input for the decimal check.
                if (input.startsWith("0") && input.trim().length() > 1 && !input.substring(1, 2).equals(".")) {
                    s.delete(0, 1);
                    input = s.toString();
                }
                int index = input.indexOf(".");
                // With decimals 3, "2.34567" keeps up to index 5, giving "2.345"; a leading point
                // is not trimmed.
                if (index > 0 && input.length() - index - 1 > decimals) {//小数位数大于decimals，删除多余的小数位数
                    s.delete(index + decimals + 1, s.length());
                }
                // The listener fires only when the parsed number differs from lastNum.
                if (onNumChangeListener != null) {
                    double num = QuoteUtils.toDouble(input);
                    if (num != lastNum) {
                        lastNum = num;
                        onNumChangeListener.onNumChange(num);
                    }
                }
            }
        });

    }


    public void setEnable(boolean enable) {
        super.setEnabled(enable);
        mEditText.setEnabled(enable);
        mAddView.setClickable(enable);
        mSubView.setClickable(enable);
    }

    public void setEditTextInputType(int inputType) {
        mEditText.setInputType(inputType);
    }

    /**
     * 设置改变价格操作的回调
     *
     * @param onNumChangeListener
     */
    public void setOnNumChangeListener(OnNumChangeListener onNumChangeListener) {
        this.onNumChangeListener = onNumChangeListener;
    }

    /**
     * 设置改变价格操作的回调
     *
     * @param onActionListener
     */
    public void setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }

    public EditText getEditText() {
        return mEditText;
    }

    /**
     * Fires the action callback, parses the field with empty or bad text as 0, and snaps to the
     * unit grid with a BigDecimal remainder. For example, with unit 0.05, 1.23 leaves 0.03, snaps
     * to 1.20 and the plus button makes it 1.25. Formatting to decimals rounds any double residue
     * of the plain addition.
     */
    private void addSunNum(boolean isAdd) {
        if (onActionListener != null) {
            if (isAdd) {
                onActionListener.addNum();
            } else {
                onActionListener.subNum();
            }
        }
        String sun = mEditText.getText().toString();
        double num;
        try {
            num = TextUtils.isEmpty(sun) ? 0 : Double.parseDouble(sun);
        } catch (NumberFormatException e) {
            num = 0;
        }
        double a = new BigDecimal(Double.toString(num)).remainder(new BigDecimal(Double.toString(minUnit))).doubleValue();
        num = a != 0 ? sub(num, a) : num;
        if (isAdd) {
            num = num + this.minUnit;
        } else {
            num = num - this.minUnit;
        }
        // Results below zero are clamped to 0.
        if (num <= 0) {
            num = 0;
        }
        // setText triggers the watcher, which reports the new value.
        mEditText.setText(String.format(Locale.US, "%." + decimals + "f", num));
    }

    public String getTextNum() {
        return mEditText.getText().toString();
    }

    /**
     * Uses the decimals from initSet; the watcher then reports the value.
     */
    public void setTextNum(double textNum) {
        mEditText.setText(String.format(Locale.US, "%." + decimals + "f", textNum));
    }

    /**
     * Units above 1 are kept and smaller ones are rounded to MAX_BIT places. A zero unit becomes
     * 0.001 with 3 decimals. Otherwise decimals comes from the unit's string, so "0.005" (length
     * 5) gives 3 and "5.0" gives 0, replacing the argument in those cases.
     */
    public void initSet(double minUnit, int decimals) {
        Log.d("initSet unit=" + minUnit + ",bitNum=" + decimals);
        this.minUnit = minUnit > 1 ? minUnit : QuoteUtils.roundDoubleGrouped(minUnit, MAX_BIT);
        this.decimals = decimals;
        if (QuoteUtils.isZero(minUnit)) {
            this.decimals = MAX_BIT;
            this.minUnit = 0.001;
        } else {
            String data = String.valueOf(this.minUnit);
            if (data.startsWith("0") && data.length() > 1) {
                if (data.substring(1, 2).equals(".")) {//0.数据 如0.005
                    this.decimals = data.length() - 2;
                }
            } else {
                this.decimals = 0;
            }
        }
        Log.d("minUnit=" + this.minUnit + ",decimals=" + this.decimals);
        // The checks use the argument, so a zero argument shows a bare "+"/"-" and disables both
        // buttons even though the field holds 0.001.
        mAddView.setText(isEnabled() && minUnit != 0 ? "+" + String.format("%." + this.decimals + "f", this.minUnit) : "+");
        mSubView.setText(isEnabled() && minUnit != 0 ? "-" + String.format("%." + this.decimals + "f", this.minUnit) : "-");
        mAddView.setEnabled(minUnit != 0);
        mSubView.setEnabled(minUnit != 0);
    }

    public double getMinUnit() {
        return minUnit;
    }

    /**
     * 改变价格操作的回调
     */
    public interface OnNumChangeListener {

        void onNumChange(double num);
    }


    /**
     * 设置改变价格操作的回调
     */
    public interface OnActionListener {

        void addNum();

        void subNum();
    }

    /**
     * 提供精确的减法运算。
     *
     * @param v1 被减数
     * @param v2 减数
     * @return 两个参数的差
     */
    public static double sub(double v1, double v2) {
        // Double.toString gives BigDecimal the shortest decimal form, e.g. 1.23 minus 0.03 gives
        // exactly 1.2.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.subtract(b2).doubleValue();
    }

    /**
     * double类型的加法
     *
     * @param v1 加数
     * @param v2 被加数
     * @return 两个参数的和v1+v2
     */
    public static Double add(Double v1, Double v2) {
        // A null argument throws a NullPointerException.
        BigDecimal b1 = new BigDecimal(v1.toString());
        BigDecimal b2 = new BigDecimal(v2.toString());
        return b1.add(b2).doubleValue();
    }
}
