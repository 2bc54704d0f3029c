// Stand-in for MPAndroidChart's YAxis (MPAndroidChart is not served here): the value axis of the
// stand-in BarChart, with its label formatter, grid lines and an optional fixed maximum.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * A value axis: its labels, grid lines and top value.
 */
public class YAxis extends ComponentBase {

    private ValueFormatter valueFormatter;
    private boolean drawGridLines = true;
    private float axisMaxValue = Float.NaN;

    public void setValueFormatter(ValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    /** Fixes the axis top; without it the top is the largest value shown. */
    public void setAxisMaxValue(float max) {
        this.axisMaxValue = max;
    }

    /** The fixed top, or NaN when none is set. */
    public float getAxisMaxValue() {
        return axisMaxValue;
    }
}
