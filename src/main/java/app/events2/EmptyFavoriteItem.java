/*
 * Stands in for a favorite controller where an item cannot be favorited. Every query returns null,
 * false, UNSET or an empty string, and every change request is dropped.
 */
package app.events2;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.view.FavoriteView;

import app.interfaces.FavoriteController;
import app.social.types.FavoriteState;

/**
 * The favorite of an item that cannot be favorited: no icon, no click, no state change.
 */
public class EmptyFavoriteItem implements FavoriteController {

    @Override
    public DataObject getItem() {
        // Returns no item, so code that reads the item through this controller has to handle null.
        return null;
    }

    @Override
    public FavoriteState getStatus() {
        return FavoriteState.UNSET;
    }

    @Override
    public FavoriteState changeFavorite(FavoriteCallback callback, Activity activity, int action) {
        // The callback is never called and nothing is posted on the bus.
        return FavoriteState.UNSET;
    }

    @Override
    public View.OnClickListener createClickListener(FragmentActivity activity, FavoriteView view) {
        // With no click listener, a tap on the favorite view does nothing.
        return null;
    }

    @Override
    public void addListener(Listener listener) {
    }

    @Override
    public void handleChange(FavoriteChangeEvent event, Listener listener) {
    }

    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    public boolean isSeparatorVisible() {
        return false;
    }

    @Override
    public Drawable getIcon() {
        return null;
    }

    @Override
    public String getIconDescription() {
        return null;
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public void setDescription(String description) {
    }

    @Override
    public String getLabelTemplate() {
        return "";
    }

    @Override
    public String getConflictLabelTemplate() {
        return "";
    }
}
