/*
 * Image view that takes its width from the width spec and derives its height from that width,
 * using the fixed ratio from the fixedRatio attribute or setters when it is positive, otherwise
 * the drawable's intrinsic aspect ratio. Without a drawable it measures like a normal image view.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import res.StyleableIds;
import app.util.LogUtil;

/**
 * Image view whose height follows its width, by a fixed ratio or the drawable's aspect ratio
 */
public class ResizableImageView extends androidx.appcompat.widget.AppCompatImageView {
    /**
     * Width divided by height; zero or below means the drawable's own proportions are used.
     */
    private double fixedRatio = -1;

    public ResizableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context
                .obtainStyledAttributes(attrs, StyleableIds.ResizableImageView);

        if (a != null) {
            CharSequence charSequence = a
                    .getString(StyleableIds.ResizableImageView_fixedRatio);

            if (charSequence != null) {
                setFixedRatioFromString(charSequence.toString());
            }

            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final Drawable d = this.getDrawable();

        if (d != null) {
            // The spec size is used whatever the mode, so the parent's width limit becomes the
            // width.
            final int width = MeasureSpec.getSize(widthMeasureSpec);

            int height;

            if (fixedRatio > 0) {
                // Example: ratio 16:9 and width 320 give floor(320 / 1.777...) = 180.
                height = (int) Math.floor(width / fixedRatio);
            } else {
                final int diw = d.getIntrinsicWidth();
                final int dih = d.getIntrinsicHeight();
                // Example: a 200x100 drawable at width 300 gives a height of 150.
                height = (int) Math.floor((float) width * (float) dih / (float) diw);
            }

            setMeasuredDimension(width, height);

        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setFixedRatio(float ratio) {
        this.fixedRatio = ratio;
    }

    public void setFixedRatioFromString(String str) {
        if (!TextUtils.isEmpty(str)) {
            // Only digits:digits is accepted, so "4:3" gives 1.333...; any other text leaves the
            // ratio as it was.
            if (str.matches("\\d+:\\d+")) {
                String[] comps = str.split(":");

                fixedRatio = (double) Integer.parseInt(comps[0]) / Integer.parseInt(comps[1]);
            }
        }
    }

    @Override
    public void setImageResource(int resId) {
        try {
            super.setImageResource(resId);
        } catch (OutOfMemoryError e) {
            System.gc();
            LogUtil.logWarningOrError("ResizableImageView", "OutOfMemoryError", e);
        }
    }
}
