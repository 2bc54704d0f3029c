/*
 * A LinearLayout that reports every size change to one optional listener, after the superclass has
 * handled the change.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AzimovLinearLayout extends LinearLayout {

    public interface SizeChangedListener {
        void onSizeChanged();
    }

    /**
     * Holds at most one listener. A new setter call replaces the previous one, and null turns the
     * callback off.
     */
    private SizeChangedListener sizeChangedListener;

    public AzimovLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Checked on each call because the listener may never have been set, or may have been
        // cleared.
        if (sizeChangedListener != null) {
            sizeChangedListener.onSizeChanged();
        }
    }

    public void setOnSizeChangedListener(SizeChangedListener sizeChangedListener) {
        this.sizeChangedListener = sizeChangedListener;
    }
}
