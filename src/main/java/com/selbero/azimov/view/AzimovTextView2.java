package com.selbero.azimov.view;

import android.content.Context;

import app.util.FontManager;

/**
 * Text view whose font is applied by FontManager on creation, except in the layout editor.
 */
public class AzimovTextView2 extends androidx.appcompat.widget.AppCompatRadioButton {

    public AzimovTextView2(Context context) {
        super(context);
        register(context);
    }

    /**
     * Register the text view with a font manager
     */
    private void register(Context pContext) {
        // Skip the font manager in the layout editor
        if (!isInEditMode()) {
            FontManager.getInstance(pContext).applyToView(this);
        }
    }
}
