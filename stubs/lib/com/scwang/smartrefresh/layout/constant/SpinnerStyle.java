// Stand-in for SmartRefreshLayout 1.0.3 (com.scwang.smartrefresh:SmartRefreshLayout): the
// constant.SpinnerStyle a header reports. The stand-in moves every header the same way.
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    Scale
}
