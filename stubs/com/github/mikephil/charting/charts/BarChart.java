// Stand-in for MPAndroidChart's BarChart (MPAndroidChart is not served here; a renderer is not
// rebuilt): a plain View that draws each bar set as solid bars in the set's colour, grouped by x
// label, scaled to the left axis maximum (or the largest value), with the value labels, the x
// labels, the axis labels and grid lines, and the legend while it is enabled.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

/**
 * A bar chart view: grouped solid bars, one colour per set.
 */
public class BarChart extends View {

    private static final int AXIS_STEPS = 4;

    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint();
    private BarData data;
    private String description;
    private float phaseY = 1f;

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        gridPaint.setColor(Color.LTGRAY);
    }

    public void setDescription(String description) {
        this.description = description;
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    /** Grows the bars from the bottom to their values over the given time. */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(a -> {
            phaseY = (Float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this stub draws nothing. MPAndroidChart draws its no-data text instead.
        if (data == null || data.getDataSets().isEmpty()) {
            return;
        }
        List<BarDataSet> sets = data.getDataSets();
        float lineHeight = textPaint.getFontSpacing();
        float max = Float.isNaN(axisLeft.getAxisMaxValue()) ? data.getYMax() : axisLeft.getAxisMaxValue();
        if (max <= 0f) {
            max = 1f;
        }

        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float top = getPaddingTop() + lineHeight;
        float bottom = getHeight() - getPaddingBottom() - lineHeight;
        if (legend.isEnabled()) {
            bottom -= lineHeight;
        }
        if (description != null) {
            bottom -= lineHeight;
        }
        if (axisLeft.isEnabled()) {
            left += textPaint.measureText(axisLabel(axisLeft, max)) + lineHeight / 2;
        }
        if (axisRight.isEnabled()) {
            right -= textPaint.measureText(axisLabel(axisRight, max)) + lineHeight / 2;
        }
        if (right <= left || bottom <= top) {
            return;
        }

        // axis labels and grid lines at even steps from 0 to the maximum
        for (int step = 0; step <= AXIS_STEPS; ++step) {
            float value = max * step / AXIS_STEPS;
            float y = bottom - (bottom - top) * step / AXIS_STEPS;
            if (axisLeft.isDrawGridLinesEnabled() || (axisRight.isEnabled() && axisRight.isDrawGridLinesEnabled())) {
                canvas.drawLine(left, y, right, y, gridPaint);
            }
            if (axisLeft.isEnabled()) {
                textPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(axisLabel(axisLeft, value), left - lineHeight / 4, y, textPaint);
            }
            if (axisRight.isEnabled()) {
                textPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(axisLabel(axisRight, value), right + lineHeight / 4, y, textPaint);
            }
        }
        canvas.drawLine(left, bottom, right, bottom, gridPaint);

        // bars: one group per x label, the sets side by side inside it
        List<String> xVals = data.getXVals();
        int groups = Math.max(xVals.size(), 1);
        float groupWidth = (right - left) / groups;
        float barWidth = groupWidth * 0.8f / sets.size();
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < sets.size(); ++i) {
            BarDataSet set = sets.get(i);
            barPaint.setColor(set.getColor());
            for (BarEntry entry : set.getYVals()) {
                float x = left + entry.getXIndex() * groupWidth + groupWidth * 0.1f + i * barWidth;
                // Negative values are drawn as empty bars here, unlike MPAndroidChart, which draws
                // them below the zero line.
                float height = Math.min(Math.max(entry.getVal(), 0f) / max, 1f) * (bottom - top) * phaseY;
                canvas.drawRect(x, bottom - height, x + barWidth, bottom, barPaint);
                ValueFormatter formatter = set.getValueFormatter();
                String label = formatter != null ? formatter.getFormattedValue(entry.getVal()) : String.valueOf(entry.getVal());
                canvas.drawText(label, x + barWidth / 2, bottom - height - lineHeight / 4, textPaint);
            }
        }
        for (int g = 0; g < xVals.size(); ++g) {
            canvas.drawText(xVals.get(g), left + (g + 0.5f) * groupWidth, bottom + lineHeight, textPaint);
        }

        // legend: a colour square and the label of each set
        float y = bottom + lineHeight;
        if (legend.isEnabled()) {
            y += lineHeight;
            float x = left;
            textPaint.setTextAlign(Paint.Align.LEFT);
            for (BarDataSet set : sets) {
                barPaint.setColor(set.getColor());
                float size = lineHeight / 2;
                canvas.drawRect(x, y - size, x + size, y, barPaint);
                x += size * 1.5f;
                String label = set.getLabel() != null ? set.getLabel() : "";
                canvas.drawText(label, x, y, textPaint);
                x += textPaint.measureText(label) + lineHeight;
            }
        }
        if (description != null) {
            y += lineHeight;
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, right, y, textPaint);
        }
    }

    private static String axisLabel(YAxis axis, float value) {
        ValueFormatter formatter = axis.getValueFormatter();
        return formatter != null ? formatter.getFormattedValue(value) : String.valueOf(Math.round(value));
    }
}
