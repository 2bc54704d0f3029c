/*
 * A favorite toggle made of an icon, a container shown while loading and an optional separator,
 * driven by a FavoriteController created for each bound DataObject. bindFavorite stores the
 * object's version as the view tag, builds the controller through a FavoriteFactory, registers
 * this view as its listener and wires the icon's click listener. After that, onStateChanged calls
 * updateState, which redraws from the controller. While the view is attached, FavoriteChangeEvent
 * posts from the event bus are passed to the controller.
 */
package com.selbero.azimov.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.core.model.Product;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Theme;

import bus.EventBus;
import com.squareup.otto.Subscribe;
import app.events2.FavoriteChangeEvent;
import app.social.types.FavoriteState;

import app.defaults.FavoriteFactory;

import app.util.AndroidUtils;
import app.util.ViewUtil;
import app.interfaces.FavoriteController;

import app.res.LayoutIds;
import app.res.ResourceIds;

public class FavoriteView extends RelativeLayout implements FavoriteController.Listener {
    /**
     * Null until the first successful bind. Every method that uses it checks for null first.
     */
    private FavoriteController presenter;
    private View separator;
    private ImageView iconView;
    private View iconContainer;
    /**
     * The caller's choice for the separator. refreshSeparator ANDs it with the controller's
     * preference, and the width is applied only while it is true.
     */
    private boolean separatorVisible = true;

    private void initViews() {
        View inflate = LayoutInflater.from(getContext()).inflate(LayoutIds.favoriteLayout, this, true);
        iconView = inflate.findViewById(ResourceIds.favoriteIcon);
        separator = inflate.findViewById(ResourceIds.separator);
        iconContainer = inflate.findViewById(ResourceIds.favoriteLoading);

        // Theme values are read only outside edit mode.
        if (!isInEditMode()) {
            applySeparatorWidth();
        }
    }

    private void updateIconSize() {
        if (iconContainer == null || iconView == null) {
            return;
        }

        // Skip once the icon has been sized with a drawable
        Object sizedTag = iconView.getTag(ResourceIds.favoriteIconSizedTag);
        // The tag is only ever set below, always to a Boolean. Once true, later calls keep the
        // container at its current size.
        if (sizedTag != null && (Boolean) sizedTag) {
            return;
        }

        int width = iconView.getWidth();
        int height = iconView.getHeight();

        int minWidth = AndroidUtils.dipToPixels(30);
        int minHeight = AndroidUtils.dipToPixels(30);

        // Example: if 30dp is 90px and the icon measures 0 before layout, the container gets
        // 90×90. An icon measuring 120×60 gives 120×90.
        if (width < minWidth) {
            width = minWidth;
        }

        if (height < minHeight) {
            height = minHeight;
        }

        ViewGroup.LayoutParams iconParams = iconContainer.getLayoutParams();
        iconParams.width = width;
        iconParams.height = height;

        iconContainer.setLayoutParams(iconParams);

        // Remember whether the icon had a drawable and a laid-out size when it was sized
        boolean isFullyBuild = iconView.getDrawable() != null && iconView.getWidth() > 0;
        iconView.setTag(ResourceIds.favoriteIconSizedTag, isFullyBuild);
    }

    private void refreshSeparator() {
        if (presenter != null) {
            setSeparatorVisible(presenter.isSeparatorVisible() && separatorVisible);
        }
    }

  /**
   * Sets the width of the separator. We do not oblige this if the separator
   * has been turned off
   */
  private void applySeparatorWidth() {
      if (separatorVisible) {
        ViewGroup.LayoutParams params = separator.getLayoutParams();
        // Reads the width in dp from the theme, defaulting to 1, and converts it to pixels.
        int paramWidth = Theme.getIntValue("schedule_separator_width_dp", 1);
        params.width = AndroidUtils.dipToPixels(paramWidth);
      }
  }

    /**
     * Updates the UI
     */
    @Override
    public void onStateChanged() {
        updateState();
    }

    public void bind(final DataObject object, String description, final Activity activity) {
        // The Activity is cast to FragmentActivity, so callers must pass one. The separator is
        // always refreshed.
        bindFavorite(object, description, (FragmentActivity) activity, Product.getInstance().createPlayer(), true);
    }

    public void bindWithSeparatorRefresh(final DataObject object, String description, final Activity activity, boolean refreshSeparator) {
        bindFavorite(object, description, (FragmentActivity) activity, Product.getInstance().createPlayer(), refreshSeparator);
    }

    public final void bindFavorite(final DataObject object, String description, final FragmentActivity activity, FavoriteFactory factory, boolean refreshSeparator) {
        setTag(object.getVersion());

        FavoriteController presenter = factory.create(object);

        // The tag is compared again after factory.create. If something replaced it during that
        // call, the new controller is discarded and the view keeps its previous state.
        if (getTag().equals(object.getVersion())) {
            this.presenter = presenter;
            this.presenter.setDescription(description);
            this.presenter.addListener(this);

            // Update the state
            updateState();

            OnClickListener clickListener = this.presenter.createClickListener(activity, this);

            // A null listener makes the icon non-clickable. A later updateState outside loading
            // sets it clickable again.
            if (clickListener != null) {
                iconView.setOnClickListener(clickListener);
            } else {
                iconView.setClickable(false);
            }

            this.setVisibility(View.VISIBLE);

            if (refreshSeparator) {
                refreshSeparator();
            }

            // Runs after updateState has set the drawable, so the sized tag can become true once
            // the icon is laid out.
            updateIconSize();
        }
    }

    public FavoriteState getStatus() {
        // UNSET until a controller has been bound.
        return presenter != null ? presenter.getStatus() : FavoriteState.UNSET;
    }

    public void setSeparatorVisible(boolean visible) {
        this.separatorVisible = visible;

        // The width is reapplied only when turning the separator on. Turning it off just hides the
        // view.
        applySeparatorWidth();
        separator.setVisibility(ViewUtil.visibleOrGone(visible));
    }

    public void setSeparatorColor(int color) {
      separator.setBackgroundColor(color);
    }

    protected void updateState() {
        if (presenter == null) {
            return;
        }

        // Get current description
        String currentDescription = getContentDescription() != null
                ? getContentDescription().toString()
                : "";

        // Get new description
        String newDescription = presenter.getDescription();

        // Announcing only on a real change keeps repeated state callbacks from repeating the
        // accessibility announcement. A null new description also counts as a change.
        if (!currentDescription.equals(newDescription)) {
            this.setContentDescription(newDescription);

            this.announceForAccessibility(newDescription);
        }

        // While loading, the icon keeps its space (INVISIBLE rather than GONE) and cannot be
        // clicked, and the loading container is shown.
        if (presenter.isLoading()) {
            iconView.setClickable(false);
            iconView.setVisibility(View.INVISIBLE);
            iconContainer.setVisibility(View.VISIBLE);
        } else {
            iconView.setClickable(true);
            iconView.setVisibility(View.VISIBLE);
            iconContainer.setVisibility(View.GONE);

            Drawable icon = presenter.getIcon();

            iconView.setImageDrawable(icon);

            updateIconSize();

            iconView.setContentDescription(presenter.getIconDescription());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Subscribed only between attach and detach, so onFavoriteChange receives bus events only
        // while the view is on screen.
        EventBus.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.unregister(this);
        super.onDetachedFromWindow();
    }

    @Subscribe
    public void onFavoriteChange(FavoriteChangeEvent event) {
        if (presenter != null) {
            // The controller decides how the event affects this view, and it receives the view to
            // act on.
            presenter.handleChange(event, this);
        }
    }

    public FavoriteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }
}
