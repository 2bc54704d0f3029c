// Stand-in for MPAndroidChart's Legend (MPAndroidChart is not served here): the row of data set
// colours and labels under the chart; the stand-in BarChart draws it while it is enabled.
package com.github.mikephil.charting.components;

/**
 * The chart's legend.
 */
public class Legend extends ComponentBase {
}
