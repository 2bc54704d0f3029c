package com.selbero.azimov.view;

import android.content.Context;

import androidx.appcompat.widget.AppCompatRadioButton;

/**
 * Radio button that applies the app font through FontManager, except in the layout editor's edit mode.
 */
public class AzimovRadioButton extends AppCompatRadioButton {

    public AzimovRadioButton(Context context) {
        super(context);
        if (!isInEditMode()) {
            app.util.FontManager.getInstance(context).applyToView(this);
        }
    }
}
