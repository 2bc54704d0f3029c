package app.interfaces;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.view.FavoriteView;

import app.events2.FavoriteChangeEvent;
import app.social.types.FavoriteState;

/**
 * The favorite state of one item as a favorite view shows it: its state, icon and texts, the change on a click, and
 * the listeners told when the state changes.
 */
public interface FavoriteController {

    /**
     * Told when the favorite state changes.
     */
    interface Listener {
        void onStateChanged();
    }

    /**
     * Told when a requested change is done: true when the item ends up favorited.
     */
    interface FavoriteCallback {
        void onComplete(boolean favorited);
    }

    DataObject getItem();

    FavoriteState getStatus();

    /**
     * Asks for a change of the favorite state and returns the state that it leads to (PENDING while a request runs).
     */
    FavoriteState changeFavorite(FavoriteCallback callback, Activity activity, int action);

    View.OnClickListener createClickListener(FragmentActivity activity, FavoriteView view);

    void addListener(Listener listener);

    /**
     * Takes a favorite change from the bus; tells the listener when it concerns this item.
     */
    void handleChange(FavoriteChangeEvent event, Listener listener);

    boolean isLoading();

    boolean isSeparatorVisible();

    Drawable getIcon();

    String getIconDescription();

    String getDescription();

    void setDescription(String description);

    /**
     * The template of the message that names this item when it is added in a conflict.
     */
    String getLabelTemplate();

    /**
     * The template of the message that names this item when a conflict removes it.
     */
    String getConflictLabelTemplate();
}
