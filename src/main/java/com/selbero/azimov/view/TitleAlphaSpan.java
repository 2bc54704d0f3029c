package com.selbero.azimov.view;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.CharacterStyle;

/**
 * Draws text in the given color at an alpha from 0 (hidden) to 1 (opaque), so that a title can fade.
 */
public class TitleAlphaSpan extends CharacterStyle {

    private final int color;
    private float alpha = 1f;

    public TitleAlphaSpan(int color) {
        this.color = color;
    }

    public void setAlpha(float alpha) {
        this.alpha = Math.max(0f, Math.min(1f, alpha));
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setColor(Color.argb((int) (Color.alpha(color) * alpha), Color.red(color), Color.green(color), Color.blue(color)));
    }
}
