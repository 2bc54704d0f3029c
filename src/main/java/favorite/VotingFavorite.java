/*
 * Implements a vote-style favorite whose current state picks its status text, action label and
 * icon, and which toggles on click. Before moving from unfavorited to favorited, toggleFavorite
 * walks the active serials from IndexFavoritesDao and refuses the toggle when another active event
 * has a details display type equal to entityId and the same first category as this item, showing
 * voteLabel as a toast and keeping the state. Otherwise it starts a favorites sync when the
 * attendee is authenticated and sync is allowed, and returns the toggled state in either case.
 */
package favorite;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.EventType;
import com.selbero.azimov.services.AttendeeService;
import com.selbero.azimov.services.FavoriteSync;
import com.selbero.azimov.view.FavoriteView;

import app.config.SemanticsStrings;

import app.interfaces.FavoriteController;

import app.data2.IndexFavoritesDao;

import app.events2.BaseFavoriteItem;

import toast.Analytics;
import toast.ToastBuilder;

import app.res.DrawableResIds;

import app.social.types.FavoriteState;

public class VotingFavorite extends BaseFavoriteItem {


    /**
     * Compared with each active event's details display type when checking for an existing vote.
     */
    private final String entityId;
    /**
     * Toast text shown when a new vote is refused.
     */
    private final String voteLabel;

    /**
     * setType dispatches to the override below, which accepts the non-empty "voting", so the type
     * is always set here.
     */
    public VotingFavorite(@NonNull DataObject eventType, String tracker, String label) {
        super(eventType);

        this.entityId = tracker;
        this.voteLabel = label;
        setType("voting");
    }

    @NonNull
    @Override
    public String getVoteTitle() {
        return SemanticsStrings.favoriteConflictAlertMessageFavorite();
    }

    @NonNull
    @Override
    public String getStatusText() {

        @NonNull final FavoriteState state = getState();

        // UNSET and UNFAVORITED share one text; any state other than these three gives an empty
        // string.
        switch (state) {
            case UNSET:
            case UNFAVORITED:
                return SemanticsStrings.favoriteVote();
            case FAVORITED:
                return SemanticsStrings.favoriteVoteLabel();
            default:
                return "";
        }
    }

    @Override
    public FavoriteState toggleFavorite(FavoriteController.FavoriteCallback callback, final Activity activity,
                                        final int defaultRating) {

        // The conflict check runs only when casting a vote; removing one skips straight to sync
        // and toggle.
        if (this.state == FavoriteState.UNFAVORITED) {

            String serials = IndexFavoritesDao.getActiveSerials();

            // A null or empty list skips the scan; each entry is parsed with Long.parseLong, so a
            // non-numeric entry throws NumberFormatException.
            if (!TextUtils.isEmpty(serials)) {
                for (String serial : serials.split(",")) {

                    DataObject eventType = new EventType(Long.parseLong(serial));
                    String trackerName = item.getCategoryNames().
                            split(",")[0];

                    // Both must match; e.g. an active event with entityId as its display type and
                    // first category equal to this item's blocks the vote.
                    if (eventType.getDetailsDisplayType().equals(entityId) &&
                            eventType.getCategoryNames().
                                    split(",")[0].equals(trackerName)) {

                        ToastBuilder toast = Analytics.builder(activity);
                        // With no builder the message is skipped, but the vote is still refused.
                        if (null != toast) {
                            toast.setMessage(voteLabel).show();
                        }
                        return getState();
                    }
                }
            }
        }

        // The sync is passed a null callback; the result returned below does not depend on whether
        // it ran.
        if (AttendeeService.getInstance().isAuthenticated() && FavoriteSync.getInstance().isSyncAllowed()) {
            FavoriteSync.getInstance().sync(null);
        }
        return getToggledState();
    }

    @Override
    protected int getIconResId() {
        // Only FAVORITED uses the selected icon; every other state gets the plain one.
        switch (state) {
            case FAVORITED:
                return DrawableResIds.ic_vote_selected;
            default:
                return DrawableResIds.ic_vote;
        }
    }

    @Override
    public View.OnClickListener createClickListener(final FragmentActivity f,
                                                    final FavoriteView view) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles with no callback and rating 2; the returned state is ignored.
                toggleFavorite(null, f, 2);
            }
        };
    }

    @Override
    public String getActionLabel() {
        final FavoriteState state = getState();
        // States other than these three fall through to a null label.
        switch (state) {
            case UNSET:
            case UNFAVORITED:
                return SemanticsStrings.favoriteVoteForThis();
            case FAVORITED:
                return SemanticsStrings.favoriteRemoveVote();
        }

        return null;
    }

    @Override
    public String getDescription() {
        return SemanticsStrings.favoriteConflictAlertMessageUnfavorite();
    }

    @Override
    public void setType(String type) {
        // A null or empty type is ignored and the current type kept.
        if (!TextUtils.isEmpty(type)) {
            super.setType(type);
        }
    }
}
