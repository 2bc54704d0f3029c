package app.events2;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.view.FavoriteView;

import app.config.AppConfig;
import app.config.SemanticsStrings;
import app.social.types.FavoriteState;
import favorite.ui.RankingPopupFavoriteHandler;

/**
 * A favorite with ranked levels: each click moves the item to its next level (getStateCount() levels, 0 being not
 * favorited), and the status names the rank.
 */
public class FavoriteStates extends BaseFavoriteItem {

    public FavoriteStates(DataObject item) {
        super(item);
    }

    /**
     * The number of favorite levels, 0 (not favorited) included.
     */
    public static int getStateCount() {
        return AppConfig.favoriteDegreeMax();
    }

    @Override
    public FavoriteState getFavoriteStatusFromInt(int intStatus) {
        return intStatus >= 1 ? FavoriteState.FAVORITED : super.getFavoriteStatusFromInt(intStatus);
    }

    @Override
    public String getStatusText() {
        if (getState() == FavoriteState.FAVORITED) {
            return SemanticsStrings.favoritedRank(item.getUri());
        }
        return super.getStatusText();
    }

    @Override
    public String getActionText() {
        if (getState() == FavoriteState.FAVORITED) {
            return SemanticsStrings.changeFavoriteRank();
        }
        return super.getActionText();
    }

    @Override
    public View.OnClickListener createClickListener(FragmentActivity activity, FavoriteView view) {
        return new RankingPopupFavoriteHandler(this, activity, view);
    }
}
