/*
 * Gives a favoritable item registration behaviour. It maps each FavoriteState to registration
 * wording and turns a toggle into a registration request. requestFavoriteChange returns PENDING,
 * and the outcome arrives later in setFavorite. setFavorite records it, posts change events on the
 * EventBus, updates the item state and calls back on the main thread.
 */
package app.events2;

import android.app.Activity;
import android.view.View;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.services.RegistrationRequest;
import com.selbero.azimov.services.RegistrationStatus;
import com.selbero.azimov.view.FavoriteView;

import app.core.ServiceHolder;

import app.config.AppConfig;
import app.config.SemanticsStrings;

import app.social.types.FavoriteState;

import app.util.AndroidUtils;
import app.util.ApiSupport;

import app.analytics.AnalyticsTracker;

import favorite.ui.GuardedFavoriteHandler;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.core.model.Product;

import app.interfaces.FavoriteController;

import app.data2.TimedItem;

import bus.EventBus;

import java.lang.ref.WeakReference;
import java.util.Date;

public class FavoriteItem extends BaseFavoriteItem {

	public FavoriteItem(DataObject item) {
		super(item);
	}

	@Override
	public String getActionText() {
		FavoriteState state = getState();
		switch (state) {
			case FAVORITED:
				return SemanticsStrings.cancelRegistration();
			case UNFAVORITED:
			case UNSET:
				return SemanticsStrings.register();
			case PENDING:
			case UNFAVORITABLE:
				// Pending and unfavoritable items offer no action, so null is returned for both.
				return null;
			default:
				return super.getActionText();
		}
	}

	@Override
	public String getStatusText() {
		FavoriteState state = getState();
		switch (state) {
			case FAVORITED:
				return SemanticsStrings.registered();
			case UNFAVORITED:
			case UNSET:
				return SemanticsStrings.notRegistered();
			case PENDING:
				return SemanticsStrings.registrationPending();
			case UNFAVORITABLE:
				return SemanticsStrings.registrationClosed();
			default:
				return super.getStatusText();
		}
	}

	@Override
	public String getUnregisterConflictMessage() {
		return SemanticsStrings.registrationConflictAlertMessageUnregister();
	}

	@Override
	public String getRegisterConflictMessage() {
		return SemanticsStrings.registrationConflictAlertMessageRegister();
	}

	@Override
	public View.OnClickListener createClickListener(final FragmentActivity activity, final FavoriteView favoriteView) {
		return new GuardedFavoriteHandler(this, activity, favoriteView);
	}

	@Override
	public FavoriteState requestFavoriteChange(final FavoriteController.FavoriteCallback favoriteCallback, Activity activity, int action) {
		// Action 1 asks to favorite and any other value asks to remove; register receives the
		// inverse of this flag.
		final boolean favorite = action == 1;
		final WeakReference<Activity> ref = new WeakReference<>(activity);


		RegistrationStatus status = RegistrationStatus.UNREGISTERED;
		boolean enabled = false;

		// Fallback result used when no request is sent: a uri of 0 reports registered (true), any
		// other uri unregistered (false).
		if (item.getUri() == 0) {
			enabled = true;
			status = RegistrationStatus.REGISTERED;
		}

		final boolean result = enabled;

		RegistrationRequest.RegistrationListener listener = (newValue, statusResult) ->
				setFavorite(favoriteCallback, newValue, statusResult);

		// In no-request mode the listener runs at once with the fallback. Otherwise, when
		// ApiSupport.requireNetwork() is true, the request from Product is sent, or the fallback
		// used if none exists, and pending is notified. When it is false, nothing calls the
		// listener.
		if (AppConfig.isEventRegistrationNoRequest()) {
			listener.onResult(result, status);
		} else if (ApiSupport.requireNetwork()) {
			RegistrationRequest request = Product.getInstance().createExtraHelper();

			if (request != null) {
				request.register(ref, item, !favorite, listener);
			} else {
				listener.onResult(result, status);
			}

			notifyPending();
		}

		return FavoriteState.PENDING;
	}

	private void setFavorite(final FavoriteController.FavoriteCallback callback, final boolean favorite, RegistrationStatus status) {
		if (item instanceof Event) {
			// Events are tracked with value 1 when favorited and 0 otherwise; other items get
			// onStop when favorited and onStart when not.
			TimedItem ti = new TimedItem<>(new Date(), (Event) item, favorite ? 1 : 0);
			new AnalyticsTracker().track(ti, 2, null);
		} else {

			if (favorite) {
				item.onStop(Controller.getAppContext());
			} else {
				item.onStart(Controller.getAppContext());
			}
		}

		final FavoriteState newState = favorite ? FavoriteState.FAVORITED : FavoriteState.UNFAVORITED;

		EventBus.post(new FavoriteChangeEvent(newState, item, null));
		EventBus.post(new ServiceHolder(status));

		onStateChanged(item, newState);

		if (callback != null) {
			// Posting to the main thread means callback.onComplete runs there, whatever thread
			// delivered the result.
			AndroidUtils.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					callback.onComplete(favorite);
				}
			});
		}
	}
}
