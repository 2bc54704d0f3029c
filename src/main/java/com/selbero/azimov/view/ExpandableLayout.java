package com.selbero.azimov.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.ui.DialogLauncher;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.ResourceUtils;
import com.selbero.azimov.model.Theme;

import ks.ViewCreator;

import app.config.AppConfig;

import app.res.DrawableResIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringRes;

/**
 * Shows a window of items plus a toggle row. Children alternate item and separator, and the toggle
 * always stays last.
 */
public class ExpandableLayout extends LinearLayout {

  private boolean       expanded = false;

  // Index of the first item shown while collapsed.
  private int           visibleCount;
  private int           totalCount;

  // The toggle view.
  private TextView      title;
  private ImageView     icon;

  private ViewCreator   viewCreator;

  private final int     threshold;

  public ExpandableLayout(Context context) {
    super(context);
    // Read once. setItems, expand and collapse must all see the same value to add and remove
    // matching rows.
    this.threshold = AppConfig.listShowMoreThreshold();
  }

  /**
   * Undoes exactly what addItems inserted, so the child order must not change between expanding
   * and collapsing.
   */
  private void collapse() {

    title.setText(StringRes.collapseLabel);
    icon.setImageResource(DrawableResIds.collapseIcon);

    // Remove all the additional rows.
    for (int i = 0; i < this.visibleCount; i++) {

      // Remove the view.
      this.removeViewAt(0);

      // Remove the separator.
      this.removeViewAt(0);

    }

    for (int i = this.visibleCount + this.threshold; i < this.totalCount; i++) {
      // Remove the two elements before the end (due to the separator).
      this.removeViewAt(this.getChildCount() - 2);
      this.removeViewAt(this.getChildCount() - 2);
    }
  }

  /**
   * Expands the layout and adds the new items.
   */
  private void expand() {

    title.setText(StringRes.expandLabel);
    icon.setImageResource(DrawableResIds.expandIcon);

    // If we have a lot of items, show a progress dialog.
    boolean showProgress = this.totalCount > 30;

    // The loading dialog (if we have one).
    final DialogFragment loading = showProgress ? DialogLauncher.createLoadingDialog() : null;

    final Runnable r = () -> addItems(showProgress, loading);

    // If we show a progress - run it in 500 millis.
    if (showProgress) {
      // With more than 30 items the rows are added 500 ms later on the UI thread, and the dialog
      // is dismissed afterwards.
      postDelayed(r, 500);
    } else {
      r.run();
    }
  }

  private void addItems(boolean showProgress, DialogFragment loading) {
    // Add the expandable items.
    for (int i = 0; i < visibleCount; i++) {

      // Add the view.
      View view = viewCreator.createItemView(i, this);
      // Item i goes to index 2i and its separator to 2i+1, so the front rows keep source order
      // ahead of the collapsed rows.
      this.addView(view, i * 2);

      // And the separator.
      final View separator = viewCreator.createSeparator();
      this.addView(separator, (i * 2) + 1);
    }

    for (int i = visibleCount + threshold; i < totalCount; i++) {

      // Add the view - next to last, since the last is the toggle.
      View view = viewCreator.createItemView(i, this);
      // Inserting at count minus one keeps the toggle last. The separator goes in the same way,
      // after its item.
      this.addView(view, this.getChildCount() - 1);

      // And the separator.
      final View separator = viewCreator.createSeparator();
      this.addView(separator, this.getChildCount() - 1);

    }

    // Dismiss the progress if we have one.
    if (showProgress && loading != null) {
      loading.dismiss();
    }
  }

  private void onToggleClick(View v) {
    toggle();
  }

  /**
   * Sets the items.
   */
  public void setItems(int visibleCount, int totalCount) {

    // no expanding at boot.
    this.expanded = false;

    // set the visibleCount.
    this.visibleCount =
        Math.max(0, Math.min(visibleCount, totalCount - Math.min(this.threshold, totalCount)));

    // the number of items.
    this.totalCount = totalCount;

    // We put separator in-between all items.
    // Items -> Separator -> Items -> etc
    // and end with the toggle.

    for (int i = 0; i < Math.min(this.threshold, totalCount); i++) {

      // the view.
      View view = viewCreator.createItemView(this.visibleCount + i, this);
      // Collapsed rows are items visibleCount to visibleCount + min(threshold, totalCount) - 1.
      // For example, visibleCount 3, threshold 5 and totalCount 20 show items 3 to 7; expanding
      // adds 0 to 2 in front and 8 to 19 at the end.
      this.addView(view);

      // Only after items other that the last.

      if (i < (Math.min(this.threshold, totalCount) - 1)) {
        // and the separator.
        View separator = viewCreator.createSeparator();
        this.addView(separator);
      }

    }

    // If we don't have enough items we don't need to show the toggle.
    if (totalCount <= this.threshold) {

      // No toggle is built here, so title and icon stay unset and toggle() must not be called.
      return;

    }

    // And a separator between the toggle and the previous.
    final View separator = viewCreator.createSeparator();
    this.addView(separator);

    // Now the toggle which show more/less items.
    View toggle = LayoutInflater.from(getContext()).inflate(LayoutIds.toggleLayout, this, false);

    this.title = (TextView) toggle.findViewById(ResourceIds.listToggleTitle);
    this.icon = (ImageView) toggle.findViewById(ResourceIds.listToggleIcon);
    this.addView(toggle);

    // and the click listener.
    toggle.setOnClickListener(v -> onToggleClick(v));

    ResourceUtils.setBackground(
        toggle,
        Theme.getDrawableResource(Controller.getActiveContext(),
            DrawableResIds.toggleBackground));

  }

  public int getThreshold() {
    return this.threshold;
  }

  // MARK: Expand/collapse

  public void toggle() {

    // Actually expand.
    if (!this.expanded) {
      expand();
    } else {
      collapse();
    }

    this.expanded = !this.expanded;

  }

  // MARK: Accessors

  public void setViewCreator(ViewCreator viewCreator) {
    // Must be set before setItems or toggle, since both create rows through it.
    this.viewCreator = viewCreator;
  }

}
