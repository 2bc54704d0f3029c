/*
 * A text view that takes the app font from FontManager and can act as a Checkable. While checked
 * it adds state_checked to its drawable state, so state-list drawables and colors can react to it.
 * setTypeface lets FontManager apply a styled font first and uses the platform typeface only when
 * FontManager reports failure.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatTextView;

import app.util.FontManager;

public class AzimovTextView extends AppCompatTextView implements Checkable {
    /**
     * Merged into the drawable state only while checked. onCreateDrawableState reserves one extra
     * slot for it.
     */
    private static final int[] CHECKED_STATE = new int[]{android.R.attr.state_checked};

    public AzimovTextView(Context  context) {
        super(context);
        attachFontManager(context);
    }

    /**
     * Does not call attachFontManager. The style still goes through the overridden setTypeface,
     * and so through FontManager outside edit mode.
     */
    public AzimovTextView(Context context, int style) {
        super(context);
        setTypeface(null, style);
    }

    private void attachFontManager(Context context) {
        if (!isInEditMode()) {
            FontManager.getInstance(context).applyToView(this);
        }
    }

    public AzimovTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        attachFontManager(context);
    }

    public AzimovTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        attachFontManager(context);
    }

    /** Whether this is checked */
    private boolean checked;

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // extraSpace + 1 leaves room for the single state_checked entry that mergeDrawableStates
        // may append.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE);
        }
        return drawableState;
    }

    /**
     * Sets the checked state of this
     */
    @Override
    public void setChecked(boolean checked) {
        // An unchanged value returns early and skips a needless drawable refresh.
        if (this.checked == checked) {
            return;
        }

        this.checked = checked;
        refreshDrawableState();
    }

    @Override
    public void setTypeface(Typeface typeface, int style) {
        // In edit mode FontManager is never consulted, and the given typeface is applied directly.
        if (isInEditMode()) {
            super.setTypeface(typeface, style);
        } else {
            FontManager fontManager = FontManager.getInstance(getContext());

            // If the font could not be applied, we set the typeface
            if (!fontManager.applyStyleChecked(this, style, true)) {
                super.setTypeface(typeface, style);
            }
        }
    }

    /**
     * Switches the checked state
     */
    @Override
    public void toggle() {
        // Flips the flag unconditionally. The refresh makes onCreateDrawableState add or drop
        // state_checked.
        checked = !checked;
        refreshDrawableState();
    }
}
