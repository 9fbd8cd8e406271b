/*
 * Builds a bottom dialog entirely in code: a confirm button above a row of NumberPicker columns,
 * with a column made only for each list given. The columns cascade: a change in the first column
 * refills the second from second[i] and resets it to 0, which then refills the third from
 * third[i][j]. A change in the second column refills only the third. A null or empty list, or an
 * index past a list's end, leaves a column with one empty entry at value 0. The constructor builds
 * and fills the picker but does not show it; show() comes afterwards, after any setSelection.
 */
package com.lorneza.app.view.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnDismissListener;

import java.util.List;

/**
 * A bottom dialog with up to three wheel columns and a confirm button. The second and third
 * columns follow the choice in the columns before them. Confirm tells the listener the indexes
 * and closes the picker.
 */
public class PickerView {

    private final Dialog dialog;
    /**
     * Indexed by the first column's value: second.get(i) lists the second column for first item i.
     */
    private final List<String> first;
    private final List<? extends List<String>> second;
    /**
     * Indexed by the first and then the second column's value: third.get(i).get(j) lists the third
     * column.
     */
    private final List<? extends List<? extends List<String>>> third;
    private final NumberPicker firstPicker;
    private final NumberPicker secondPicker;
    private final NumberPicker thirdPicker;

    PickerView(Context context, List<String> first, List<? extends List<String>> second,
               List<? extends List<? extends List<String>>> third, final PickerListener.OnPickerListener listener) {
        this.first = first;
        this.second = second;
        this.third = third;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        Button confirm = new Button(context);
        confirm.setText(android.R.string.ok);
        root.addView(confirm, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END));
        LinearLayout columns = new LinearLayout(context);
        columns.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(columns, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        firstPicker = addColumn(context, columns);
        // A null list leaves its column out of the row.
        secondPicker = second != null ? addColumn(context, columns) : null;
        thirdPicker = third != null ? addColumn(context, columns) : null;
        setValues(firstPicker, first);
        firstPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateSecond();
            }
        });
        if (secondPicker != null) {
            secondPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    updateThird();
                }
            });
        }
        // Fills the dependent columns for first index 0 before anything is shown.
        updateSecond();

        confirm.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                if (listener != null) {
                    // Columns the picker lacks are reported as 0, so a one-column picker gives (i,
                    // 0, 0).
                    listener.OnSelectPickerView(firstPicker.getValue(),
                            secondPicker != null ? secondPicker.getValue() : 0,
                            thirdPicker != null ? thirdPicker.getValue() : 0);
                }
                dismiss();
            }
        });
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        // When getWindow returns a window, the dialog sits at the bottom and spans the full width.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private static NumberPicker addColumn(Context context, LinearLayout columns) {
        NumberPicker picker = new NumberPicker(context);
        // Keeps the picker's inner text field from taking focus, so values are picked by scrolling
        // rather than typing.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setWrapSelectorWheel(false);
        // Zero width with weight 1 splits the row equally, so three columns each take a third.
        columns.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    /** Puts items in the column (a single empty entry when there are none). */
    private static void setValues(NumberPicker picker, List<String> items) {
        // The single empty entry keeps the range at 0..0, so the column stays valid and getValue
        // returns 0.
        String[] values = items == null || items.isEmpty() ? new String[]{""} : items.toArray(new String[0]);
        // The old values must be dropped before the range shrinks below them.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        // With three items the range is 0..2; setValue(0) then moves the wheel back to the top on
        // every refill.
        picker.setMaxValue(values.length - 1);
        picker.setDisplayedValues(values);
        picker.setValue(0);
    }

    private void updateSecond() {
        if (secondPicker != null) {
            int i = firstPicker.getValue();
            // A first index past the end of second gives a blank column rather than an exception.
            setValues(secondPicker, i < second.size() ? second.get(i) : null);
            updateThird();
        }
    }

    private void updateThird() {
        if (thirdPicker != null) {
            int i = firstPicker.getValue();
            int j = secondPicker.getValue();
            // Both indexes are checked against the list sizes: if third.get(i) holds two lists, j
            // = 2 gives a blank column.
            List<String> items = i < third.size() && j < third.get(i).size() ? third.get(i).get(j) : null;
            setValues(thirdPicker, items);
        }
    }

    /** Shows the first column at index (kept inside its range). */
    void setSelection(int index) {
        // Clamps to the column's range, so with five items 7 becomes 4 and -1 becomes 0; the
        // dependent columns are then refilled.
        firstPicker.setValue(Math.max(firstPicker.getMinValue(), Math.min(index, firstPicker.getMaxValue())));
        updateSecond();
    }

    void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void setOnDismissListener(final OnDismissListener listener) {
        // Replaces any earlier dismiss listener and hands the listener this PickerView, not the
        // dialog; a null listener installs a wrapper that does nothing.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (listener != null) {
                    listener.onDismiss(PickerView.this);
                }
            }
        });
    }
}
