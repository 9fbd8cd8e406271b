/*
 * A price stepper made of a minus button, an editable number and a plus button, whose step sizes
 * and decimal places come from the FeeCalculator tick-size table for the stock type and the
 * current value. A plus or minus click snaps the value down to the step grid, moves it one step,
 * clamps it at zero and writes it back as formatted text. Each text change then passes through the
 * watcher, which trims the input, refreshes the button labels and the decimals and minUnit fields,
 * and reports new values. The stock type is 0 until initSet is called.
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
import com.lorneza.app.util.FeeCalculator;

import java.math.BigDecimal;
import java.util.Locale;

public class AddAndSubPriceView extends LinearLayout {

    private TextView mAddView;
    private TextView mSubView;
    private EditText mEditText;
    private OnNumChangeListener onNumChangeListener;
    private OnActionListener onActionListener;
    /**
     * Stock type passed to every tick-size table lookup; only initSet sets it.
     */
    private int mStockType;
    /**
     * Down step of the table row for the current value, refreshed by updateMinNumPrice and exposed
     * through getMinUnit.
     */
    private double minUnit = 1;
    /**
     * Fraction digits the watcher keeps and setTextNum formats with, taken from the table row of
     * the latest value.
     */
    private int decimals = 0;
    /**
     * Last value given to OnNumChangeListener, so edits that leave the number unchanged do not
     * fire it again; starting at 0 means an initial "0" is not reported.
     */
    private double lastNum = 0;

    public AddAndSubPriceView(Context context) {
        super(context);
        initViews();
    }

    public AddAndSubPriceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AddAndSubPriceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AddAndSubPriceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.layout_add_sub_view, this);
        mAddView = findViewById(R.id.view_add);
        mSubView = findViewById(R.id.view_sub);
        mEditText = findViewById(R.id.view_num);
        // Offsets the field's id by this view's id, so instances with different ids give their
        // inner fields different ids.
        mEditText.setId(this.getId() + R.id.view_num);
        mAddView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                final double num = getCurrentNum();
                addSunNum(true, num);
            }
        });
        mSubView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                final double num = getCurrentNum();
                addSunNum(false, num);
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
                // Drops one leading zero when another character that is not a point follows, so
                // "05" becomes "5" while "0.5" and "0" stay; editing s here re-enters this
                // watcher.
                if (input.startsWith("0") && input.trim().length() > 1 && !input.substring(1, 2).equals(".")) {
                    s.delete(0, 1);
                }
                // Looks up the row for the untrimmed value first, so decimals matches the price
                // band the new value falls in before extra digits are cut.
                double num = getCurrentNum();
                updateMinNumPrice(num);

                input = s.toString();
                int index = input.indexOf(".");
                // For example, with decimals 2, "1.2345" has its point at 1 and four fraction
                // digits, so everything from index 4 is deleted, leaving "1.23"; index > 0 skips a
                // leading point.
                if (index > 0 && input.length() - index - 1 > decimals) {//小数位数大于decimals，删除多余的小数位数
                    s.delete(index + decimals + 1, s.length());
                }
                // Reads the value again after trimming, so labels and the listener see the trimmed
                // number.
                num = getCurrentNum();
                updateMinNumPrice(num);
                if (onNumChangeListener != null && num != lastNum) {
                    lastNum = num;
                    onNumChangeListener.onNumChange(num);
                }
            }
        });

    }

    /**
     * Empty or unparseable text counts as 0.
     */
    private double getCurrentNum() {
        double num = 0;
        String sun = mEditText.getText().toString();
        if (!TextUtils.isEmpty(sun)) {
            try {
                num = Double.parseDouble(sun);
            } catch (Exception e) {
            }
        }
        return num;
    }

    /**
     * Besides disabling the field, only clickability of the buttons changes; their labels switch
     * to a bare "+" or "-" at the next updateMinNumPrice.
     */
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
     * Notifies the action listener, then steps the value. Table index 0 is the down step, 1 the up
     * step and 2 the decimals. For example, with up step 0.05 and 2 decimals, 1.23 leaves
     * remainder 0.03, snaps to 1.20 and becomes 1.25.
     */
    private void addSunNum(boolean isAdd, double num) {
        if (onActionListener != null) {
            if (isAdd) {
                onActionListener.addNum();
            } else {
                onActionListener.subNum();
            }
        }
        double[] tableNum = FeeCalculator.getTickSizeTable(mStockType, num);
        double r = mod(num, isAdd ? tableNum[1] : tableNum[0], (int) tableNum[2]);
        if (r != 0) {
            num = sub(num, r);
        }
        if (isAdd) {
            num = add(num, tableNum[1]);
        } else {
            num = sub(num, tableNum[0]);
        }
        // Stepping below zero clamps the value to 0.
        if (num <= 0) {
            num = 0;
        }
        // Looks up the row again for the result, since a step can cross into a band with other
        // decimals. setText then triggers the watcher and the listener.
        tableNum = FeeCalculator.getTickSizeTable(mStockType, num);
        int decimals = (int) tableNum[2];
        mEditText.setText(String.format(Locale.US, "%." + decimals + "f", num));
        updateMinNumPrice(getCurrentNum());
    }

    /**
     * 更新当前行情所需数据
     *
     * @param num
     */
    private void updateMinNumPrice(double num) {
        // Takes the table row for num. minUnit stores the down step, while the labels show the
        // down step and the up step separately.
        double tableNum[] = FeeCalculator.getTickSizeTable(mStockType, num);
        int decimals = (int) tableNum[2];
        double subNum = tableNum[0];
        double addNum = tableNum[1];
        this.decimals = decimals;
        this.minUnit = subNum;
        mAddView.setText(isEnabled() ? "+" + String.format("%." + decimals + "f", addNum) : "+");
        mSubView.setText(isEnabled() ? "-" + String.format("%." + decimals + "f", subNum) : "-");
    }

    public String getTextNum() {
        return mEditText.getText().toString();
    }

    public void setTextNum(double textNum) {
        // Updates decimals from textNum before formatting, so the text uses that value's band.
        updateMinNumPrice(textNum);
        mEditText.setText(String.format(Locale.US, "%." + decimals + "f", textNum));
    }

    /**
     * Only stores the type; labels keep their old step until the next update.
     */
    public void initSet(int stockType) {
        this.mStockType = stockType;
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
     * Going through Double.toString makes BigDecimal work on the shortest decimal form, so 1.23
     * minus 0.03 gives 1.2 without binary residue.
     */
    private static double sub(double d1, double d2) {
        BigDecimal b1 = new BigDecimal(Double.toString(d1));
        BigDecimal b2 = new BigDecimal(Double.toString(d2));
        return b1.subtract(b2).doubleValue();
    }

    /**
     * Takes boxed Doubles, so a null argument throws a NullPointerException; the primitive values
     * in addSunNum are autoboxed.
     */
    private static Double add(Double d1, Double d2) {
        BigDecimal b1 = new BigDecimal(d1.toString());
        BigDecimal b2 = new BigDecimal(d2.toString());
        return b1.add(b2).doubleValue();
    }

    /**
     * Scales both values by 10^bitNum, rounds them to whole numbers and takes the long remainder,
     * scaled back. For example, 1.23 and 0.05 at 2 places give 123 % 5 = 3, which is 0.03. A zero
     * input returns 0. A step that rounds to 0 at that scale makes the division throw, and the
     * catch returns 0. The result takes the numerator's sign.
     */
    private static double mod(double numerator, double denominator, int bitNum) {
        if (Math.abs(numerator) == 0 || Math.abs(denominator) == 0) {
            return 0;
        }
        BigDecimal a = BigDecimal.valueOf(Math.pow(10, bitNum) * numerator).setScale(0, BigDecimal.ROUND_HALF_UP);
        BigDecimal b = BigDecimal.valueOf(Math.pow(10, bitNum) * denominator).setScale(0, BigDecimal.ROUND_HALF_UP);
        try {
            double r = a.longValue() % b.longValue() * 1.0 / Math.pow(10, bitNum);
            return r;
        } catch (Exception e) {
            return 0;
        }
    }

}
