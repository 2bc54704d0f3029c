/*
 * A switch that applies the app font through FontManager when it is inflated from XML.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

import app.util.FontManager;

public class AzimovSwitch extends SwitchCompat {

    /**
     * Skipped in edit mode, so layout previews never call FontManager.
     */
    private void registerFonts(Context context) {
        if (!isInEditMode()) {
            FontManager.getInstance(context).applyToView(this);
        }
    }

    public AzimovSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        registerFonts(context);
    }
}
