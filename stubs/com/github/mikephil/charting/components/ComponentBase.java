// Stand-in for MPAndroidChart's ComponentBase (MPAndroidChart is not served here): a part of the
// chart (axis, legend) that can be switched off.
package com.github.mikephil.charting.components;

/**
 * A chart part that is drawn only while enabled.
 */
public abstract class ComponentBase {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
