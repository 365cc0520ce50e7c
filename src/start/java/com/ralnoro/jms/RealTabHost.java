package com.ralnoro.jms;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host setting for the start and the tests (robolectric.properties): lets TabHost run its real code,
 * so that the tab indicators sit in the TabWidget at the bottom and a tap on one switches the tab,
 * as on a device. Robolectric's own TabHost shadow adds them to the host itself.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /**
     * Both shadows have empty bodies, so TabHost and TabSpec run their own methods.
     */
    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
