/*
 * Extends the discrete seek bar to draw one tick drawable at every step of the track. The
 * constructor reads the tick drawable, tint list and tint mode from styled attributes, installs
 * the drawable with setTickMark and tints it. drawableStateChanged keeps the tick's state in step
 * with the view, and onDraw paints the ticks after the base bar.
 */
package com.pritelor.library.feature.surveys.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import app.resourceids.ViewModeIds;

/**
 * A discrete seek bar that draws a tick mark at each step.
 */
public class DiscreteSeekBarWithTicks extends DiscreteSeekBar {
    private Drawable tickMark = null;
    private boolean hasTint = false;
    private boolean hasTintMode = false;
    private ColorStateList tintList = null;
    private PorterDuff.Mode tintMode = null;

    public DiscreteSeekBarWithTicks(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0);
    }

    /**
     * Mutates the drawable first so the tint does not spread to other users of the same drawable;
     * tint list and mode are applied only on Lollipop and later, and only when flagged as given.
     */
    private void applyTint() {
        if (tickMark != null && (hasTint || hasTintMode)) {
            tickMark = tickMark.mutate();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (hasTint) tickMark.setTintList(tintList);
                if (hasTintMode) tickMark.setTintMode(tintMode);
            }

            if (tickMark.isStateful()) tickMark.setState(getDrawableState());
        }
    }

    private void drawTicks(Canvas canvas) {
        if (tickMark == null || isInEditMode()) return;

        // Example: min 0 and max 4 give count 4, so five ticks are drawn, one at each end and
        // three between; a range of 0 or 1 draws nothing.
        final int count = Math.abs(getMax() - getMin());
        if (count > 1) {
            int w = tickMark.getIntrinsicWidth();
            int h = tickMark.getIntrinsicHeight();
            // A negative intrinsic size falls back to a 2-pixel box; bounds are centred on the
            // origin so each translate puts a tick's centre on its step.
            final int halfW = w >= 0 ? w / 2 : 1;
            final int halfH = h >= 0 ? h / 2 : 1;
            tickMark.setBounds(-halfW, -halfH, halfW, halfH);

            // ticks run along the vertical center of the padded area, inset by half the thumb
            final int paddingTop = getPaddingTop();
            final int centerY = (getHeight() - (getPaddingBottom() + paddingTop)) / 2 + paddingTop;
            final int halfThumb = thumbSize / 2;
            final int startX = getPaddingLeft() + halfThumb + trackOffset;
            // Example: width 300, padding 10 on each side, thumbSize 20 and trackOffset 0 give
            // startX 20 and spacing (300 - 20 - 20) / 4 = 65 for count 4.
            final float spacing = (float) (getWidth() - (getPaddingRight() + halfThumb + trackOffset) - startX) / count;

            final int saveCount = canvas.save();
            canvas.translate(startX, centerY);
            for (int i = 0; i <= count; i++) {
                tickMark.draw(canvas);
                canvas.translate(spacing, 0);
            }
            canvas.restoreToCount(saveCount);
        }
    }

    @SuppressLint({"CustomViewStyleable", "PrivateResource"})
    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.obtainStyledAttributes(attrs, ViewModeIds.seekBarAttrs, defStyleAttr, 0);
        setTickMark(a.getDrawable(ViewModeIds.tickMarkIndex));
        if (a.hasValue(ViewModeIds.tickMarkTintModeIndex)) {
            // A value the switch does not list keeps tintMode at its prior value, which is null on
            // this first read.
            tintMode = toPorterDuffMode(a.getInt(ViewModeIds.tickMarkTintModeIndex, -1), tintMode);
            hasTintMode = true;
        }

        if (a.hasValue(ViewModeIds.tickMarkTintIndex)) {
            tintList = a.getColorStateList(ViewModeIds.tickMarkTintIndex);
            hasTint = true;
        }
        a.recycle();
        applyTint();
    }

    private static PorterDuff.Mode toPorterDuffMode(int value, PorterDuff.Mode defaultValue) {
        switch (value) {
            case 3:
                return PorterDuff.Mode.SRC_OVER;
            case 5:
                return PorterDuff.Mode.SRC_IN;
            case 9:
                return PorterDuff.Mode.SRC_ATOP;
            case 14:
                return PorterDuff.Mode.MULTIPLY;
            case 15:
                return PorterDuff.Mode.SCREEN;
            case 16:
                return PorterDuff.Mode.ADD;
            default:
                return defaultValue;
        }
    }

    /**
     * Clearing the old drawable's callback stops it from invalidating this view after the swap;
     * the new one gets the layout direction on Marshmallow and later, plus the current state and
     * tint, before the view is redrawn.
     */
    private void setTickMark(Drawable tickMark) {
        if (this.tickMark != null) {
            this.tickMark.setCallback(null);
        }
        this.tickMark = tickMark;
        if (tickMark != null) {
            tickMark.setCallback(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                tickMark.setLayoutDirection(getLayoutDirection());
            }
            if (tickMark.isStateful()) {
                tickMark.setState(getDrawableState());
            }
            applyTint();
        }
        invalidate();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        Drawable tickMark = this.tickMark;
        // setState returns true only when the drawable's appearance changed, so the tick is
        // invalidated only then.
        if (tickMark != null && tickMark.isStateful()
                && tickMark.setState(getDrawableState())) {
            invalidateDrawable(tickMark);
        }
    }

    /**
     * Ticks are painted after super.onDraw, so they sit above the base bar's drawing.
     */
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTicks(canvas);
    }
}
