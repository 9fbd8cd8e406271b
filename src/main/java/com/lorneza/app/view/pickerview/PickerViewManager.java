package com.lorneza.app.view.pickerview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills a picker with its options and shows it: one column of items, or three linked columns
 * (e.g. province, city, district). getPickView() gives the picker shown.
 */
public class PickerViewManager {

    private int currentPosition;
    private PickerView pickView;

    /** The first column's index shown first. */
    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public PickerView getPickView() {
        return pickView;
    }

    /** Shows one column of items. */
    public void fillData(Context context, List<String> items, PickerListener.OnPickerListener listener) {
        pickView = new PickerView(context, items, null, null, listener);
        pickView.setSelection(currentPosition);
        pickView.show();
    }

    /** Shows three linked columns: second[i] belongs to first[i], third[i][j] to second[i][j]. */
    public void fillData(Context context, ArrayList<String> first, ArrayList<ArrayList<String>> second,
                         ArrayList<ArrayList<ArrayList<String>>> third, PickerListener.OnPickerListener listener) {
        pickView = new PickerView(context, first, second, third, listener);
        pickView.setSelection(currentPosition);
        pickView.show();
    }
}
