package com.lorneza.app.view.pickerview;

/**
 * Listener types of the pickers.
 */
public class PickerListener {

    /** Told the chosen index of each column (0 for the columns a picker does not have). */
    public interface OnPickerListener {
        void OnSelectPickerView(int options1, int options2, int options3);
    }
}
