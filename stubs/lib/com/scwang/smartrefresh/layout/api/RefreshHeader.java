// Stand-in for SmartRefreshLayout 1.0.3 (com.scwang.smartrefresh:SmartRefreshLayout): the
// api.RefreshHeader interface a pull-down header implements.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public interface RefreshHeader {

    View getView();

    SpinnerStyle getSpinnerStyle();

    void setPrimaryColors(int... colors);

    // Called when the header joins a layout.
    void onInitialized(RefreshKernel kernel, int height, int extendHeight);

    // While the finger pulls: percent = offset / height.
    void onPullingDown(float percent, int offset, int height, int extendHeight);

    // While the header springs back or to its refreshing place.
    void onReleasing(float percent, int offset, int height, int extendHeight);

    void onHorizontalDrag(float percentX, int offsetX, int offsetMax);

    boolean isSupportHorizontalDrag();

    // The refresh has started.
    void onStartAnimator(RefreshLayout layout, int height, int extendHeight);

    // The refresh has ended; returns how many ms the header stays before it springs back.
    int onFinish(RefreshLayout layout, boolean success);

    void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState);
}
