/*
 * Scroll view whose measured height can be capped: once a cap is set, the parent's height spec is
 * replaced by an AT_MOST spec of that many pixels.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import app.util.AndroidUtils;

public class MaxHeightScrollView extends ScrollView {
    /**
     * -1 means no cap. The int setter passes its value through AndroidUtils.dipToPixels, while the
     * double setter stores it as pixels, truncated, so 200.7 becomes 200.
     */
    private int maxHeight = -1;

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int spec = heightMeasureSpec;

        if (maxHeight > -1)
            spec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);

        super.onMeasure(widthMeasureSpec, spec);
    }

    public void setMaxHeight(int height) {
        maxHeight = AndroidUtils.dipToPixels(height);
    }

    public void setMaxHeight(double height) {
        maxHeight = (int) height;
    }
}
