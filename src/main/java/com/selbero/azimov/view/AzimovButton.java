/*
 * A button that hands itself to FontManager.applyToView from every constructor, so the app font is
 * applied however the button is created. The Typeface constructor sets the given typeface first,
 * and FontManager runs after it.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class AzimovButton extends AppCompatButton {
  public AzimovButton(Context  context) {
    super(context);
    registerFonts(context);
  }

  /**
   * Skipped while isInEditMode() is true, so layout previews never call FontManager.
   */
  private void registerFonts(Context context) {
    if (!isInEditMode()) {
      app.util.FontManager.getInstance(context).applyToView(this);
    }
  }

  public AzimovButton(Context context, Typeface typeface) {
    super(context);
    setTypeface(typeface);
    registerFonts(context);
  }

  public AzimovButton(Context context, AttributeSet set) {
    super(context, set);
    registerFonts(context);
  }

  public AzimovButton(Context context, AttributeSet set, int resId) {
    super(context, set, resId);
    registerFonts(context);
  }
}
