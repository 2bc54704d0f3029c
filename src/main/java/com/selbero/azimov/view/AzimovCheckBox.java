/*
 * A checkbox that hands itself to FontManager.applyToView from both constructors, so the app font
 * is applied however it is created.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

public class AzimovCheckBox extends AppCompatCheckBox {
  public AzimovCheckBox(Context context) {
    super(context);
    registerFonts(context);
  }

  /**
   * Skipped in edit mode, so layout previews never reach FontManager.
   */
  private void registerFonts(Context context) {
    if (!isInEditMode()) {
      app.util.FontManager.getInstance(context).applyToView(this);
    }
  }

  public AzimovCheckBox(Context context, AttributeSet set) {
    super(context, set);
    registerFonts(context);
  }
}
