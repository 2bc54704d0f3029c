// Stand-in for MPAndroidChart's BarDataSet (MPAndroidChart is not served here): a series of bars,
// one bar per x label, drawn side by side with the other sets' bars.
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * A labelled series of bars.
 */
public class BarDataSet extends DataSet<BarEntry> {

    public BarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
    }
}
