/*
 * Handles a favorite tap without a separate confirmation step. Unless handleSavedEvents opens a
 * conflict dialog, the favorite is changed at once, and the returned state picks between exporting
 * to the calendar and removing the calendar entry. Each new favorite increases a stored tap
 * counter. That counter decides whether a login prompt is shown; when none is,
 * maybeShowRatingPrompt may show an app rating prompt instead. Every change that is not
 * intercepted then syncs the event reminder and, when the user is signed in and sync is allowed,
 * runs a favorite sync.
 */
package favorite.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.config.AppConfig;
import app.config.SemanticsStrings;
import app.data2.EventFavorites;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringRes;
import app.social.types.FavoriteState;
import app.util.AndroidUtils;
import app.util.ArrayUtils;

import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.SharedPrefsStore;
import com.selbero.azimov.services.AttendeeService;
import com.selbero.azimov.services.FavoriteSync;
import com.selbero.azimov.view.FavoriteView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import app.interfaces.FavoriteController;

/**
 * Handles favoriting an item.
 * This is where we check for conflicts, may prompt for login and display app rating.
 *
 */
public class RatingFavoriteHandler extends FavoriteHandler {

	public RatingFavoriteHandler(FavoriteController controller, FragmentActivity activity, FavoriteView favoriteView) {
		super(controller, activity, favoriteView);
	}

	/**
	 * Displays the app rating dialog if required.
	 *
	 * @param timesTapped The times the favorite button was tapped.
	 * @param activity    The activity used to show the dialog.
	 */
	private static void maybeShowRatingPrompt(int timesTapped, Activity activity) {
		// numTimes is the tap step between prompts. "rating_prompt_times" holds the timestamps of
		// earlier prompts, separated by commas.
		int numTimes = AppConfig.ratingPromptAttempts();
		String prefsViewedAppRating = SharedPrefsStore.getDefault()
				.getString("rating_prompt_times", "");
		String[] atts = TextUtils.isEmpty(prefsViewedAppRating) ? new String[0] : prefsViewedAppRating.split(",");

		int max = AppConfig.numberOfTimesToPromptFromFavoriting();
		if (atts.length < max) {
			boolean diffDays = true;
			for (String prefsViewedAppRat : atts) {
				long time = TextUtils.isEmpty(prefsViewedAppRat) ? 0 : Long.parseLong(prefsViewedAppRat.trim());
				// Any prompt within the last 24 hours (86400000 ms) blocks a new one.
				if ((time + 86400000) > System.currentTimeMillis()) {
					diffDays = false;
				}
			}

			// The threshold grows with each earlier prompt. For example, with numTimes 5 and one
			// old prompt, the threshold is 5 + 1×5 = 10 taps. The check on a non-zero tap count
			// stops a zero threshold from matching a count of 0.
			if (timesTapped >= (numTimes + (atts.length * numTimes)) && diffDays && (timesTapped != 0)) {
				DialogFragment dialog = AndroidUtils.createMarketFragment();
				if (dialog != null && activity instanceof FragmentActivity) {
					dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "rating");

					// Arrays.toString gives "[a, b]", and the substring strips the brackets; the
					// space after each comma is dropped by trim when the list is parsed.
					String attemptsAsString = Arrays.toString(ArrayUtils.concat(atts, new String[]{System.currentTimeMillis() + ""}));
					attemptsAsString = attemptsAsString.substring(1, attemptsAsString.length() - 1);

					SharedPrefsStore.getDefault()
							.putString("rating_prompt_times", attemptsAsString);
				}
			}
		}
	}

	private void syncIfNeeded() {
		if (AttendeeService.getInstance().isAuthenticated()) {
			if (FavoriteSync.getInstance().isSyncAllowed()) {
				FavoriteSync.getInstance().sync(null);
			}
		}
	}

	@Override
	protected boolean isFeatureEnabled() {
		return AppConfig.isConflictFavoriteCheckEnabled();
	}

	@Override
	protected void onFavoriteClicked(View v) {

		if (!handleSavedEvents()) {

			// Mode 2 returns the new state directly instead of through a callback.
			FavoriteState state = controller.changeFavorite(null, activity, 2);
			if (FavoriteState.FAVORITED.equals(state)) {
				addToCalendar();
			} else {
				addFavoriteToCalendar();
			}

			Set<String> categories = new HashSet<>();
			boolean interesting = state.equals(FavoriteState.FAVORITED);

			if (interesting) {

				SharedPrefsStore defaultSharedPrefsStore = SharedPrefsStore.getDefault();
				int times = defaultSharedPrefsStore.getInt("times_tapped", 0);
				times++;

				SharedPrefsStore.getDefault().putInt("times_tapped", times);

				boolean displayed = false;
				int loginRequired = AppConfig.loginPromptAttempts();

				// The guard on loginRequired being above 0 also stops the modulo below from
				// dividing by zero.
				if(!AttendeeService.getInstance().isAuthenticated() && loginRequired > 0
						&& FavoriteSync.getInstance().isFavoriteSyncEnabled()) {
					// check if we have to prompt them to login or not
					if(TextUtils.equals("1", times+"") || (times % loginRequired == 0)) {
						// first tap or every n-th tap
						displayed = true;
						// With loginRequired 3, the prompt appears on taps 1, 3, 6, 9 and so on,
						// and the rating prompt is skipped on those taps.
						View contentView = LayoutInflater.from(activity).inflate(LayoutIds.loginPrompt, null);
						((TextView) contentView.findViewById(ResourceIds.loginPromptTitleView)).setText(SemanticsStrings.loginPromptTitle());
						((TextView) contentView.findViewById(ResourceIds.loginPromptSubtitleView)).setText(SemanticsStrings.loginPromptSubtitle());

						new AlertDialog.Builder(activity)
								.setTitle(StringRes.loginPromptDialogTitle)
								.setView(contentView)
								.setPositiveButton(StringRes.loginPromptPositive, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface, int i) {
										AttendeeService.getInstance().requireLogin(activity, null);
									}
								})
								.setNegativeButton(StringRes.loginPromptNegative, null)
								.create()
								.show();
					}
				}


				// Only one prompt is shown per tap, and the login prompt wins.
				if(!displayed) {
					// display a rating prompt if required
					maybeShowRatingPrompt(times, activity);
				}
			}

			if (controller.getItem() instanceof Event) {
				// Turns the reminder on for a new favorite and off otherwise.
				EventFavorites.syncReminder(controller.getItem().getSerial(), interesting);
			}

			syncIfNeeded();
		}
	}
}
