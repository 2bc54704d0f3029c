package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import app.config.AppConfig;

/**
 * Edit text that gets the app font only when AppConfig enables it; otherwise it keeps its normal
 * typeface.
 */
public class AzimovEditText extends AppCompatEditText {
  public AzimovEditText(Context  context) {
    super(context);
    registerFonts(context);
  }

  private void registerFonts(Context context) {
    /*
     * The custom font is only applied to edit texts when the config allows it
     */
    if (!isInEditMode() && AppConfig.isEdittextUseCustomFont()) {
      app.util.FontManager.getInstance(context).applyToView(this);
    }
  }

  public AzimovEditText(Context context, AttributeSet set) {
    super(context, set);
    registerFonts(context);
  }
}
