package favorite.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.config.AppConfig;
import app.config.SemanticsStrings;
import app.data2.EventFavorites;
import app.res.StringRes;

import com.pritelor.core.user.UserSession;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.services.AttendeeService;
import com.selbero.azimov.view.FavoriteView;

import toast.Analytics;
import toast.ToastBuilder;

import usermodel.ListItem;
import usermodel.UserState;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import app.interfaces.FavoriteController;

import registration.RegistrationStatusStore;

/**
 * Handles registering for an item.
 * This is where we check login, restrictions and conflicts before changing the favorite.
 */
public class GuardedFavoriteHandler extends FavoriteHandler {

	/**
	 * The boolean from the change decides between adding to and removing from the calendar.
	 */
	protected FavoriteController.FavoriteCallback favoriteListener = new FavoriteController.FavoriteCallback() {
		@Override
		public void onComplete(boolean favorited) {
			if (favorited) {
				if (controller.getItem() instanceof Event) {
					EventFavorites.syncReminder(controller.getItem().getSerial(), true);
				}
				addToCalendar();
			} else {
				addFavoriteToCalendar();
			}
		}
	};

	public GuardedFavoriteHandler(FavoriteController controller, FragmentActivity activity, FavoriteView favoriteView) {
		super(controller, activity, favoriteView);
	}

	/**
	 * Asks the user to login if required.
	 * @return true if login is required, false otherwise.
	 */
	private boolean checkLogin() {
		// The callbacks are empty, so a successful login does not resume this click; the user has
		// to tap again.
		if (!AttendeeService.getInstance().isAuthenticated()) {
			AttendeeService.getInstance().requireLogin(activity, new AttendeeService.SyncCallback() {
				@Override
				public void onUnknownResult() {

				}

				@Override
				public void onFailure() {

				}

				@Override
				public void onSuccess(boolean arg0) {

				}
			});
			return true;
		}
		return false;
	}

	/**
	 * Checks if the current item is in a list of disallowed registrations.
	 *
	 * @return true if the item cannot be registered to, false otherwise.
	 */
	private boolean checkBlockedIds() {
		// Every value must parse as an int or parseInt throws. Each is matched against
		// item.getExtraCount().
		String[] blockedIds = AppConfig.registrationRestrictionValues();

		int statusExtra = item.getExtraCount();
		for (String blocked : blockedIds) {
			int id = Integer.parseInt(blocked);
			if (statusExtra == id) {
				showMessageWithTitle(SemanticsStrings.registrationRestrictionMessage(), AppConfig.registrationCutoffTitle());
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks if the user is allowed to register.
	 *
	 * @return true if the user isn't allowed to register, false otherwise.
	 */
	private boolean checkBlockedUsers() {
		// Null roles mean no role is blocked. A null helper leaves the user with no roles, so the
		// user is never blocked.
		String[] roles = AppConfig.nonregisteringRoles();
		if (roles == null) {
			roles = new String[0];
		}

		List<String> userRoles = Collections.emptyList();
		UserState helper = com.pritelor.core.model.Product.getInstance().getComponent(UserSession.class).getState();
		if(helper != null) {
			userRoles = helper.getItems().stream().map(ListItem::getName).collect(Collectors.toList());
		}

		for (String role : roles) {
			if (userRoles.contains(role)) {
				showMessage(SemanticsStrings.registrationUnauthorizedMessage());
				return true;
			}
		}
		return false;
	}

	private void showFavoriteToast(Event favorite) {
		String message = favorite.parseTemplate(Controller.getAppContext(), SemanticsStrings.registrationConflictRegistrationInProgressAlertMessage(), null, false);

		Analytics.forView(view)
				.setMessage(message)
				.setDuration(ToastBuilder.ToastDuration.LONG)
				.show();
	}

	/**
	 * Displays a warning to the user for each matching alert value.
	 */
	private void checkWarnings() {
		// Only items whose getUri() is 0 get warnings.
		if (item.getUri() != 0) {
			return;
		}

		String[] alerts = AppConfig.registrationAlertValues();

		int statusExtra = item.getExtraCount();
		// There is no break, so every matching value, duplicates included, shows its own dialog.
		for (String alert : alerts) {
			int id = Integer.parseInt(alert);
			if (statusExtra == id) {
				showMessageWithTitle(SemanticsStrings.favoriteAlertMessage(), AppConfig.registrationCutoffTitleFor(SemanticsStrings.favoriteAlertTitle()));
			}
		}
	}

	/**
	 * Checks run in order: login, user roles, item restrictions, in-progress registration,
	 * conflicts. The first one that returns true stops the click.
	 */
	private void runChecks() {

		if (checkLogin()) {
			return;
		}

		if (checkBlockedUsers()) {
			return;
		}

		if (checkBlockedIds()) {
			return;
		}

		// The in-progress check only runs when conflict checking is enabled.
		if (isFeatureEnabled()) {
			if (item instanceof Event) {
				Event favorite = RegistrationStatusStore.getInstance().findInProgress((Event) item);
				if (favorite != null) {
					showFavoriteToast(favorite);
					return;
				}
			}
		}

		if (handleSavedEvents()) {
			return;
		}

		checkWarnings();

		promptFavorite();
	}

	@Override
	protected boolean isFeatureEnabled() {
		return AppConfig.isConflictRegistrationConflictCheckEnabled();
	}

	@Override
	protected void onFavoriteClicked(View v) {
		runChecks();
	}

	public void promptFavorite() {
		boolean isFavorite = item.isFavorite();

		// Only when the popup is enabled: for an item that is already a favorite the negative flag
		// decides, otherwise the positive flag decides.
		boolean eventRegistrationPopupPositiveEnabled = AppConfig.isEventRegistrationPopupEnabled() && (isFavorite ? AppConfig.isEventRegistrationPopupNegativeEnabled() : AppConfig.isEventRegistrationPopupPositiveEnabled());
		if (eventRegistrationPopupPositiveEnabled) {
			int body = isFavorite ? StringRes.registrationPopupSubEventMessage : StringRes.registrationPopupMessage;
			int negate = isFavorite ? StringRes.registrationPopupSubEventNegative : StringRes.registrationPopupNegative;
			int positive = isFavorite ? StringRes.registrationPopupSubEventPositive : StringRes.registrationPopupPositive;

			new AlertDialog.Builder(this.activity)
					.setTitle(AppConfig.isEventRegistrationPopupTitleEnabled() ? item.name() : null)
					.setMessage(body)
					.setNegativeButton(negate, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.setPositiveButton(positive, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Mode 0 for a favorite, 1 otherwise, matching the path without a
							// popup.
							controller.changeFavorite(favoriteListener, activity, isFavorite ? 0 : 1);
						}
					})
					.create()
					.show();
		} else {
			controller.changeFavorite(favoriteListener, activity, isFavorite ? 0 : 1);
		}
	}
}
