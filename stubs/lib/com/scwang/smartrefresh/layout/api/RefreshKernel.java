// Stand-in for SmartRefreshLayout 1.0.3 (com.scwang.smartrefresh:SmartRefreshLayout): the
// api.RefreshKernel a header receives in onInitialized. The app's headers call none of its
// members, so it has none.
package com.scwang.smartrefresh.layout.api;

public interface RefreshKernel {
}
