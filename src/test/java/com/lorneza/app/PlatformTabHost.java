package com.lorneza.app;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host part: Robolectric's own TabHost shadow keeps the tabs in a list and adds each indicator to
 * the host itself, one over the other and with no tap. These shadows, with no methods, let the
 * platform's TabHost and TabSpec run as on a device: the indicators side by side in the TabWidget,
 * a tap switching the tab. robolectric.properties names them.
 */
@Implements(TabHost.class)
public class PlatformTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
