package com.lorneza.app.view.pickerview;

/**
 * Hands out a new picker manager for each picker shown.
 */
public class PickFactory {

    public PickerViewManager getPickViewManager() {
        return new PickerViewManager();
    }
}
