/*
 * Stand-in for the MultiSlider widget library (io.apptik.widget:multislider), which is not served:
 * a horizontal slider with two thumbs over [min, max]. A touch moves the nearer thumb; each change
 * is told to the thumb value change listener. Only the members that the project calls.
 */
package io.apptik.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws and moves exactly two thumbs, whereas the library's MultiSlider lets the number of thumbs
 * be set.
 */
public class MultiSlider extends View {

    /** Told when a thumb's value changes (slider, thumb, thumb index, new value). */
    public interface OnThumbValueChangeListener {
        void onValueChanged(MultiSlider multiSlider, Thumb thumb, int thumbIndex, int value);
    }

    /** One thumb of the slider. */
    public class Thumb {
        private int value;
        private Drawable thumb;
        private Drawable range;

        public int getValue() {
            return value;
        }

        public Thumb setValue(int value) {
            int clamped = Math.max(min, Math.min(max, value));
            if (clamped != this.value) {
                this.value = clamped;
                int index = thumbs[0] == this ? 0 : 1;
                if (listener != null) {
                    listener.onValueChanged(MultiSlider.this, this, index, clamped);
                }
                invalidate();
            }
            return this;
        }

        public Thumb setThumb(Drawable drawable) {
            this.thumb = drawable;
            invalidate();
            return this;
        }

        public Thumb setRange(Drawable drawable) {
            this.range = drawable;
            invalidate();
            return this;
        }
    }

    private int min = 0;
    private int max = 100;
    private final Thumb[] thumbs = new Thumb[] { new Thumb(), new Thumb() };
    private Drawable track;
    private OnThumbValueChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MultiSlider(Context context) {
        this(context, null);
    }

    public MultiSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbs[1].value = max;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
        for (Thumb t : thumbs) {
            if (t.value < min) t.value = min;
        }
        invalidate();
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
        for (Thumb t : thumbs) {
            if (t.value > max) t.value = max;
        }
        invalidate();
    }

    public Thumb getThumb(int index) {
        return thumbs[index];
    }

    public void setTrackDrawable(Drawable drawable) {
        this.track = drawable;
        invalidate();
    }

    public void setOnThumbValueChangeListener(OnThumbValueChangeListener listener) {
        this.listener = listener;
    }

    private float xOf(int value) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight() - getHeight();
        float fraction = max == min ? 0f : (value - min) / (float) (max - min);
        return getPaddingLeft() + getHeight() / 2f + fraction * Math.max(width, 0);
    }

    private int valueOf(float x) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight() - getHeight();
        float fraction = width <= 0 ? 0f : (x - getPaddingLeft() - getHeight() / 2f) / width;
        fraction = Math.max(0f, Math.min(1f, fraction));
        return Math.round(min + fraction * (max - min));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int cy = getHeight() / 2;
        int radius = getHeight() / 4;
        int left = (int) xOf(thumbs[0].value);
        int right = (int) xOf(thumbs[1].value);
        if (track != null) {
            track.setBounds((int) xOf(min), cy - 2, (int) xOf(max), cy + 2);
            track.draw(canvas);
        } else {
            paint.setColor(Color.LTGRAY);
            canvas.drawRect(xOf(min), cy - 2, xOf(max), cy + 2, paint);
        }
        Drawable range = thumbs[0].range;
        if (range != null) {
            range.setBounds(left, cy - 3, right, cy + 3);
            range.draw(canvas);
        } else {
            paint.setColor(Color.DKGRAY);
            canvas.drawRect(left, cy - 3, right, cy + 3, paint);
        }
        for (Thumb t : thumbs) {
            int x = (int) xOf(t.value);
            if (t.thumb != null) {
                t.thumb.setBounds(x - radius, cy - radius, x + radius, cy + radius);
                t.thumb.draw(canvas);
            } else {
                paint.setColor(Color.DKGRAY);
                canvas.drawCircle(x, cy, radius, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int value = valueOf(event.getX());
        Thumb nearest = Math.abs(value - thumbs[0].value) <= Math.abs(value - thumbs[1].value)
                ? thumbs[0] : thumbs[1];
        if (nearest == thumbs[0]) {
            nearest.setValue(Math.min(value, thumbs[1].value));
        } else {
            nearest.setValue(Math.max(value, thumbs[0].value));
        }
        return true;
    }
}
