/*
 * Base click listener for a favorite button: the final onClick hands every tap to the subclass's
 * onFavoriteClicked, and subclasses also decide through isFeatureEnabled whether conflicts are
 * checked. handleSavedEvents looks up events that conflict with a not-yet-favorited Event item; if
 * any exist, confirmEvents builds one controller per conflicting id and asks the user, and a
 * confirmation hands those controllers to processQueue, which changes them one after another. The
 * calendar helpers act only for Event items when WRITE_CALENDAR is granted. All members share the
 * activity, view, controller and the item read from the controller.
 */
package favorite.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.config.AppConfig;
import app.config.SemanticsStrings;
import app.data2.EventFavorites;
import app.events2.FavoriteChangeEvent;
import app.permissions.PermissionRequester;
import app.res.StringRes;
import app.social.types.FavoriteState;
import app.util.AgendaUtil;

import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.view.FavoriteView;

import toast.Analytics;

import java.util.ArrayList;
import java.util.List;

import actions.ActionsSource;
import app.interfaces.FavoriteController;

import bus.EventBus;

/**
 * Handles the event favoriting.
 * This is where we check for conflicts.
 *
 */
public abstract class FavoriteHandler implements View.OnClickListener {

	protected final FragmentActivity activity;
	protected final FavoriteView view;
	protected FavoriteController controller;
	protected final DataObject item;

	public FavoriteHandler(FavoriteController controller, FragmentActivity activity, FavoriteView view) {
		this.activity = activity;
		this.controller = controller;
		this.view = view;
		// The item is read from the controller once, here, and is not refreshed later.
		item = controller.getItem();
	}

	/**
	 * Consumes the list by removing from its front, so it must hold at least one controller;
	 * confirmEvents always supplies one per conflicting id. Each controller is changed with mode
	 * 0. A failed completion moves on to the next controller, reusing the same callback. Once the
	 * list is exhausted, the handler's own controller is changed with mode 1. A successful
	 * completion stops the chain and shows the registrationConflictRemovalError toast.
	 */
	private void processQueue(List<FavoriteController> queue) {
		FavoriteController next = queue.remove(0);
		next.changeFavorite(new FavoriteController.FavoriteCallback() {
			@Override
			public void onComplete(boolean success) {
				if(!success) {
					if(queue.isEmpty()) {
						controller.changeFavorite(null, activity, 1);
					} else {
						queue.remove(0).changeFavorite(this, activity, 0);
					}
				} else {
					Analytics.forView(view).setMessage(SemanticsStrings.registrationConflictRemovalError()).show();
				}
			}
		}, activity, 0);
		// Posted right after the first change starts, so only the first conflicting item is
		// announced as PENDING; items changed later in the chain get no such event.
		EventBus.post(new FavoriteChangeEvent(FavoriteState.PENDING, next.getItem(), this));
	}

	/**
	 * Exports every agenda item, not only this one, to the default calendar.
	 */
	protected void addToCalendar() {

		if (!(item instanceof Event)) {
			return;
		}

		PermissionRequester pr = new PermissionRequester(Manifest.permission.WRITE_CALENDAR);
		if (pr.allGranted()) {
			Boolean add = AgendaUtil.isAddToCalendarDefault();
			int id = AgendaUtil.getDefaultCalendarId();

			// Needs both the add-by-default setting and a positive calendar id; an id of 0 or
			// below skips the export.
			if (add && (id > 0)) {
				AgendaUtil.exportToCalendar(activity, id, null, AgendaUtil.getAllAgendaItems());
			}
		}
	}

	/**
	 * Checks the current item for conflicts.
	 *
	 * @return true if the current item has conflicts, false otherwise.
	 */
	protected boolean handleSavedEvents() {

		// A true result means a conflict dialog was shown and the caller should stop; a false
		// result lets the favorite change go ahead.
		if (!isFeatureEnabled()) {
			return false;
		}

		// Favorites are never checked for conflicts.
		if (!(item instanceof Event) || item.isFavorite()) {
			// Already-favorited items reach this point when being removed, so unfavoriting never
			// prompts.
			return false;
		}

		// see if there are conflicting events
		long[] conflict = EventFavorites.getConflictingEvents((Event) item, AppConfig.isConflictRegistrationCheckRequiredOnly());
		// A null or empty result both mean there is no conflict.
		if ((conflict != null) && (conflict.length > 0)) {
			dispatchEvents(conflict);
			return true;
		}

		return false;
	}

	/**
	 * Overridable hook between conflict detection and the confirmation dialog.
	 */
	protected void dispatchEvents(long[] conflict) {
		confirmEvents(conflict);
	}

	protected void addFavoriteToCalendar() {

		// Deletes this Event item's calendar entry instead of adding one.
		if (!(item instanceof Event)) {
			return;
		}

		PermissionRequester pr = new PermissionRequester(Manifest.permission.WRITE_CALENDAR);
		if (pr.allGranted()) {

			List<ActionsSource> toRemove = new ArrayList<>();
			toRemove.add(new Event.EventItemAdapter((Event) item));

			AgendaUtil.deleteEvents(activity, null, toRemove);
		}
	}

	/**
	 * Asks user if they want to replace conflicting favorite.
	 *
	 * @param ids      The event IDs to remove.
	 */
	protected void confirmEvents(long[] ids) {

		String message;
		String title;
		String negativeTitle;
		String positiveTitle;

		final List<FavoriteController> controllers = new ArrayList<>();

		// With exactly one conflict, the message names the conflicting event (from its conflict
		// label template) and the current item (from the controller's label template) on two
		// lines. With more than one conflict, generic texts are used and every id gets a
		// controller in array order.
		if (ids.length == 1) {
			Event first = new Event(ids[0]);
			title = SemanticsStrings.registrationConflictAlertTitle();

			FavoriteController firstContr = com.pritelor.core.model.Product.getInstance().createPlayer().create(first);
			controllers.add(firstContr);

			String name1 = firstContr.getConflictLabelTemplate();
			String name2 = controller.getLabelTemplate();
			Context ctx = activity.getApplicationContext();
			name1 = first.parseTemplate(ctx, name1, null, false);
			name2 = item.parseTemplate(ctx, name2, null, false);

			message = name1 + "\n" + name2;
			negativeTitle = SemanticsStrings.registrationConflictNegativeButtonTitle();
			positiveTitle = SemanticsStrings.registrationConflictAffirmativeButtonTitle();

		} else {

			title = SemanticsStrings.registrationConflictMultipleAlertTitle();
			message = SemanticsStrings.registrationConflictMultipleAlertMessage();
			negativeTitle = SemanticsStrings.registrationConflictMultipleAlertNegativeButtonTitle();
			positiveTitle = SemanticsStrings.registrationConflictMultipleAlertAffirmativeButtonTitle();

			for(long id : ids) {
				FavoriteController userFavoriteController = com.pritelor.core.model.Product.getInstance().createPlayer()
						.create(new Event(id));
				controllers.add(userFavoriteController);
			}
		}

		// The negative button only dismisses the dialog, so nothing changes; the positive button
		// starts processQueue on the list built above.
		new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(message)
				.setNegativeButton(negativeTitle, null)
				.setPositiveButton(positiveTitle, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						processQueue(controllers);
					}
				})
				.create()
				.show();
	}

	protected void showMessage(String message) {
		showMessageWithTitle(message, this.activity.getString(StringRes.messageDefaultTitle));
	}

	protected void showMessageWithTitle(String message, String title) {
		showDialog(message, title, this.activity.getString(android.R.string.ok), null);
	}

	/**
	 * Uses a neutral button; a null listener just dismisses the dialog.
	 */
	protected void showDialog(String message, String title, String buttonTitle, DialogInterface.OnClickListener onClickListener) {
		new AlertDialog.Builder(this.activity)
				.setTitle(title)
				.setMessage(message)
				.setNeutralButton(buttonTitle, onClickListener)
				.create()
				.show();
	}

	/**
	 * Final, so subclasses change click behaviour only through onFavoriteClicked.
	 */
	@Override
	public final void onClick(View v) {
		onFavoriteClicked(v);
	}

	protected abstract boolean isFeatureEnabled();

	protected abstract void onFavoriteClicked(View v);
}
