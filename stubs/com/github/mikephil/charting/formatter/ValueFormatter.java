// Stand-in for MPAndroidChart's value formatter (MPAndroidChart is not served here): turns a
// chart value into the text that an axis or a bar shows.
package com.github.mikephil.charting.formatter;

/**
 * Formats one chart value for display.
 */
public interface ValueFormatter {

    String getFormattedValue(float value);
}
