/*
 * A bottom bar that inflates its layout into itself and holds a divider and a container of buttons
 * that callers add and remove. setVisibility never changes the bar's own visibility, only that of
 * the container and divider, and it shows them only when at least one button exists. updateColors
 * takes both backgrounds from theme color resources.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selbero.azimov.model.Theme;

import app.res.ColorResIds;
import app.res.LayoutIds;
import app.res.ResourceIds;

public class BottomBarView extends RelativeLayout {
  private View divider;
  private LinearLayout buttonContainer;

  public BottomBarView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  private void initViews() {
    // With attachToRoot true, inflate returns this layout itself, so the lookups search the newly
    // inflated children.
    View inflated = LayoutInflater.from(getContext()).inflate(LayoutIds.bottomBarLayout, this, true);

    buttonContainer = inflated.findViewById(ResourceIds.bottomBarContent);
    divider = inflated.findViewById(ResourceIds.bottomBarDivider);
  }

  /**
   * Add a button to the bottom bar
   */
  public void addButton(View button, LinearLayout.LayoutParams layoutParams) {
    buttonContainer.addView(button, layoutParams);
  }

  /**
   * Remove all the buttons from view
   */
  public void removeAllButtons() {
    buttonContainer.removeAllViews();
  }

  /**
   * Remove a button from the bar based on tag
   */
  public void removeButtonByTag(Object tag) {
    // Only the first view whose tag equals the argument is removed. An unknown tag is a no-op.
    View view = buttonContainer.findViewWithTag(tag);

    if (view == null) {
      return;
    }

    buttonContainer.removeView(view);
  }

  /**
   * Update the colors from the theme
   */
  public void updateColors() {
    // Builds a new drawable from each theme color resource. Nothing in this class calls it, so the
    // owner must invoke it.
    com.selbero.azimov.model.ResourceUtils.setBackground(
        divider,
        Theme.DrawableBuilder.ofResource(ColorResIds.bottomBarDivider)
                       .build());

    com.selbero.azimov.model.ResourceUtils.setBackground(
        buttonContainer,
        Theme.DrawableBuilder.ofResource(ColorResIds.bottomBarBackground)
                       .build());
  }

  /**
   * Evaluated only when called. Buttons added or removed later don't change the container's or
   * divider's visibility until this runs again, and VISIBLE with no buttons still hides both.
   */
  @Override
  public void setVisibility(int visibility) {
    if (visibility == VISIBLE && buttonContainer.getChildCount() > 0) {
      buttonContainer.setVisibility(VISIBLE);
      divider.setVisibility(VISIBLE);
    } else {
      buttonContainer.setVisibility(GONE);
      divider.setVisibility(GONE);
    }
  }
}
