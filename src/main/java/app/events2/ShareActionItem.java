/*
 * Favorite item that never changes state: requestFavoriteChange returns the current state, the
 * icon is a locked one, and a click only shows an explanatory message when one applies.
 */
package app.events2;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.view.FavoriteView;

import app.config.AppConfig;
import app.config.SemanticsStrings;

import app.res.DrawableResIds;

import app.social.types.FavoriteState;

import toast.Analytics;

import app.interfaces.FavoriteController;

public class ShareActionItem extends BaseFavoriteItem {
	private final int listId;

	public ShareActionItem(DataObject item) {
		super(item);
		// The item's uri, read once; a negative value selects the unfavoritable message on click.
		listId = item.getUri();
	}

	@Override
	protected int getIconResId() {
		return DrawableResIds.favoriteLockedIcon;
	}

	@Override
	public String getRegisterConflictMessage() {
		return "";
	}

	@Override
	public String getUnregisterConflictMessage() {
		return "";
	}

	@Override
	public FavoriteState requestFavoriteChange(FavoriteController.FavoriteCallback favoriteCallback, Activity activity, int i) {
		return getState();
	}

	@Override
	public View.OnClickListener createClickListener(final FragmentActivity activity, final FavoriteView favoriteView) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String title = "";

				if (listId < 0) {
					title = AppConfig.unfavoritableOnFavoriteMessage(listId);
				} else if (AppConfig.isFavoriteSyncFavoritableValidationDialog()) {
					title = SemanticsStrings.syncFavoritableAlertMessage();
				}

				// With a non-negative id and the validation dialog off, title stays empty and
				// nothing is shown.
				if (!TextUtils.isEmpty(title)) {
					Analytics.forView(v).setMessage(title).show();
				}
			}
		};
	}
}
