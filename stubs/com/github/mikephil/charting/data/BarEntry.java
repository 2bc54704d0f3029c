// Stand-in for MPAndroidChart's BarEntry (MPAndroidChart is not served here): one bar's value and
// the index of the x label (bar group) it stands at.
package com.github.mikephil.charting.data;

/**
 * One bar: a value at an x index.
 */
public class BarEntry {

    private final float val;
    private final int xIndex;

    public BarEntry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }
}
