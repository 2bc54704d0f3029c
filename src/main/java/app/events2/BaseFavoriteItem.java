/*
 * Holds an item's favorite state and keeps it in step with the item's stored level, which is the
 * int that item.getUri() returns. A click, through the handler that createClickListener builds,
 * runs changeFavorite, then toggleFavorite, then requestFavoriteChange. That chain advances the
 * stored level, updates state, notifies the listeners and posts a FavoriteChangeEvent. Other
 * instances for the same item pick that event up through handleChange. The status, action and
 * description texts are all derived from the current state.
 */
package app.events2;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.view.FavoriteView;

import java.util.ArrayList;
import java.util.List;

import app.config.AppConfig;
import app.config.SemanticsStrings;
import app.interfaces.FavoriteController;
import app.res.DrawableResIds;
import app.social.types.FavoriteState;
import bus.EventBus;
import favorite.ui.RatingFavoriteHandler;

/**
 * The plain favorite of an item: a click cycles the item's stored favorite level (DataObject.getLayoutResource), the
 * new state is posted on the bus and the listeners are told. Subclasses change the texts, the icon and how a change is
 * made.
 */
public class BaseFavoriteItem implements FavoriteController {

    /**
     * 0x60 is 96 of 255, so an icon that is not favorited is drawn at about 38% opacity.
     */
    private static final int UNSELECTED_ICON_ALPHA = 0x60;

    protected final DataObject item;
    /**
     * Written only by onStateChanged and handleChange. It is read by isLoading, getIcon and the
     * text getters.
     */
    protected FavoriteState state;
    private String type;
    private String description;
    private final List<Listener> listeners = new ArrayList<>();

    public BaseFavoriteItem(DataObject item) {
        this.item = item;
        this.type = item.getType();
        // The state is read once here from the stored level. After that it changes only through a
        // toggle, notifyPending or a bus event.
        this.state = getFavoriteStatusFromInt(item.getUri());
    }

    /**
     * Maps a stored favorite level to a state: 1 is favorited, 0 is not, a negative level cannot be favorited.
     */
    public FavoriteState getFavoriteStatusFromInt(int intStatus) {
        // This check runs before the switch, so every negative level maps to UNFAVORITABLE. A
        // level above 1, such as 2, falls to UNSET in this class.
        if (intStatus < 0) {
            return FavoriteState.UNFAVORITABLE;
        }
        switch (intStatus) {
            case 0:
                return FavoriteState.UNFAVORITED;
            case 1:
                return FavoriteState.FAVORITED;
            default:
                return FavoriteState.UNSET;
        }
    }

    @Override
    public DataObject getItem() {
        return item;
    }

    public FavoriteState getState() {
        return state;
    }

    @Override
    public FavoriteState getStatus() {
        return getState();
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Both hops are public, so a subclass can override either toggleFavorite or
     * requestFavoriteChange to change how a click is carried out.
     */
    @Override
    public FavoriteState changeFavorite(FavoriteCallback callback, Activity activity, int action) {
        return toggleFavorite(callback, activity, action);
    }

    public FavoriteState toggleFavorite(FavoriteCallback callback, Activity activity, int rating) {
        return requestFavoriteChange(callback, activity, rating);
    }

    /**
     * Makes the change at once in the local store and tells the callback.
     */
    public FavoriteState requestFavoriteChange(FavoriteCallback callback, Activity activity, int action) {
        FavoriteState newState = getToggledState();
        // The callback gets true only for FAVORITED. UNFAVORITED, UNSET and UNFAVORITABLE all
        // report false.
        if (callback != null) {
            callback.onComplete(newState == FavoriteState.FAVORITED);
        }
        return newState;
    }

    /**
     * Moves the item to its next stored favorite level, posts the change and returns the new state.
     */
    protected FavoriteState getToggledState() {
        // The new state comes from the level this call returns, so state always follows the store
        // rather than flipping the old state.
        int level = item.getLayoutResource(Controller.getAppContext(), item.getUri());
        FavoriteState newState = getFavoriteStatusFromInt(level);
        // Listeners are told before the post. The event names this object as its source, so this
        // object's own handleChange skips it.
        onStateChanged(item, newState);
        EventBus.post(new FavoriteChangeEvent(newState, item, this));
        return newState;
    }

    /**
     * Shows the item as waiting on a change.
     */
    protected void notifyPending() {
        // isLoading stays true until the next onStateChanged replaces PENDING.
        onStateChanged(item, FavoriteState.PENDING);
    }

    protected void onStateChanged(DataObject item, FavoriteState newState) {
        this.state = newState;
        // The loop runs over a copy, so a listener that calls addListener while being notified
        // cannot disturb the iteration.
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onStateChanged();
        }
    }

    @Override
    public void addListener(Listener listener) {
        // Duplicates are found with equals, so a listener added twice is still notified only once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void handleChange(FavoriteChangeEvent event, Listener listener) {
        // Skips events this instance posted itself, and events whose items do not include this
        // item by equals.
        if (event.getSource() == this || event.findFavorite(item) == null) {
            return;
        }
        // A multi-item event carries a null state, so the state is read again from the item's
        // stored level. Only the listener passed in is told.
        state = event.getState() != null ? event.getState() : getFavoriteStatusFromInt(item.getUri());
        listener.onStateChanged();
    }

    @Override
    public View.OnClickListener createClickListener(FragmentActivity activity, FavoriteView view) {
        return new RatingFavoriteHandler(this, activity, view);
    }

    @Override
    public boolean isLoading() {
        return state == FavoriteState.PENDING;
    }

    @Override
    public boolean isSeparatorVisible() {
        // Uses the type taken from item.getType() in the constructor, unless setType has replaced
        // it.
        return AppConfig.isFavoriteSeparatorEnabledFor(type);
    }

    protected int getIconResId() {
        return DrawableResIds.favoriteIcon;
    }

    /**
     * The icon, faded while the item is not favorited.
     */
    @Override
    public Drawable getIcon() {
        Drawable icon = Theme.DrawableBuilder.ofResource(getIconResId()).build();
        // UNFAVORITED, UNSET, UNFAVORITABLE and PENDING are all faded. Calling mutate first keeps
        // the alpha change off other drawables built from the same resource.
        if (icon != null && state != FavoriteState.FAVORITED) {
            icon = icon.mutate();
            icon.setAlpha(UNSELECTED_ICON_ALPHA);
        }
        return icon;
    }

    public String getStatusText() {
        // PENDING falls to the default and yields an empty status.
        switch (getState()) {
            case FAVORITED:
                return SemanticsStrings.favorited();
            case UNFAVORITED:
            case UNSET:
                return SemanticsStrings.notFavorited();
            case UNFAVORITABLE:
                return SemanticsStrings.notFavoritable();
            default:
                return "";
        }
    }

    public String getActionText() {
        // UNFAVORITABLE and PENDING return null, so getIconDescription is null for them too.
        switch (getState()) {
            case FAVORITED:
                return SemanticsStrings.removeFromMyFavorites();
            case UNFAVORITED:
            case UNSET:
                return SemanticsStrings.addToMyFavorites();
            default:
                return null;
        }
    }

    public String getActionLabel() {
        return getActionText();
    }

    @Override
    public String getIconDescription() {
        return getActionLabel();
    }

    /**
     * The description given to the view, followed by the status.
     */
    @Override
    public String getDescription() {
        // For example, a description of "Keynote" with status "Favorited" gives "Keynote,
        // Favorited". An empty status leaves the description alone, and a missing description
        // gives the status alone.
        String status = getStatusText();
        if (TextUtils.isEmpty(description)) {
            return status;
        }
        return TextUtils.isEmpty(status) ? description : description + ", " + status;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    public String getVoteTitle() {
        return SemanticsStrings.favoriteConflictAlertMessageFavorite();
    }

    public String getRegisterConflictMessage() {
        return getVoteTitle();
    }

    public String getUnregisterConflictMessage() {
        return SemanticsStrings.favoriteConflictAlertMessageUnfavorite();
    }

    @Override
    public String getLabelTemplate() {
        // The label template is the favorite conflict message, reached through
        // getRegisterConflictMessage and getVoteTitle.
        return getRegisterConflictMessage();
    }

    @Override
    public String getConflictLabelTemplate() {
        // The conflict label template is the unfavorite conflict message.
        return getUnregisterConflictMessage();
    }
}
