package com.selbero.azimov;

import android.view.View;
import android.widget.ViewSwitcher;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewAnimator;

/**
 * The host's ViewSwitcher: as a device's, the next view is the child that is not shown.
 * Robolectric's ViewAnimator shadow keeps the shown child in a field of its own, which the
 * switcher's getNextView does not read, so an ImageSwitcher put each picture on the same child
 * and showed the other. robolectric.properties names it for every test.
 */
@Implements(ViewSwitcher.class)
public class ViewSwitcherShadow extends ShadowViewAnimator {

    @RealObject
    private ViewSwitcher switcher;

    @Implementation
    protected View getNextView() {
        return switcher.getChildAt(switcher.getDisplayedChild() == 0 ? 1 : 0);
    }
}
