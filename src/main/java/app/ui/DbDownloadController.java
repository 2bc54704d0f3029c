package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.DatabaseHelper;
import com.selbero.azimov.model.ModelSetup;
import com.selbero.azimov.model.SharedPrefsStore;

import app.config.AppConfig;
import app.core.ThreadPools;
import app.database.error.DatabaseErrorMapper;
import app.database.error.HttpDatabaseUpdateError;
import app.dbsetup.AppModule;
import app.dbsetup.UpgradeStrings;
import app.extensions.FlowExtensionsKt;
import app.messages.Analytics;
import app.text.TextChecks;
import app.update.UpdateStatus;
import app.util.AndroidUtils;
import app.util.ApiSupport;
import app.util.LogUtil;
import app.res.StringRes;

import dialogs.ProgressDialogFragment;

import database.maintenance.DatabaseUpdater;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Optional;
import java.util.Set;

import app.interfaces.DownloadCallbacks;
import app.interfaces.DownloadView;
import app.interfaces.ProgressListener2;

import network.access.NetworkAccess;

import app.bus.Subscribe;
import app.rx.SchedulerProvider;
import app.rx.MainScheduler;
import app.rx.Subscriptions;
import app.bus.EventBus;
import app.events.ProgressEvent;

/**
 * Helper controller allowing to manage the database download progress
 * <p/>
 */
public class DbDownloadController implements DownloadCallbacks {
	/** View reference */
	private final WeakReference<DownloadView> viewRef;
	/**
	 * Restored in the constructor by the "download_dialog" tag, which must match the tag used in
	 * showDownloadPrompt.
	 */
	private ProgressDialogFragment progressDialog;
	/** Listener support */
	private DownloadListenerHolder listenerHolder;
	/** Disposables */
	private final Subscriptions disposables = new Subscriptions();
	/** Context ref holder */
	private final Context context = Controller.getContext();

	/**
	 * Attaches to the given database download view
	 */
	public DbDownloadController(
			final DownloadView downloadView,
			final Bundle instanceState) {
		// The view is held weakly, so this controller never keeps it alive. Every use goes through
		// currentView and is null-checked.
		this.viewRef = new WeakReference<DownloadView>(downloadView);
		ensureListenerHolder();
		// After recreation a new holder starts empty, so a dialog that survived under the
		// "download_dialog" tag is attached to it again.
		if (null != instanceState) {
			final DownloadView view = currentView();
			if (null != view) {
				progressDialog = (ProgressDialogFragment)
						view.getFragmentManager().findFragmentByTag("download_dialog");
				if (progressDialog != null && listenerHolder != null) {
					listenerHolder.addListener(progressDialog);
				}
			}
		}
	}

	/**
	 * Shows or refreshes download prompt
	 */
	private void showDownloadPrompt() {
		final DownloadView view = currentView();
		if (null == view) {
			return;
		}
		// remember whether the network is available
		final boolean networkAvailable = ApiSupport.isNetworkAvailable();
		// we only show prompt once
		if (!SharedPrefsStore.getDefault().getBoolean("PREF_DB_DOWNLOAD_DIALOG_SHOWN", false)) {
			FragmentManager fm = view.getFragmentManager();
			progressDialog = new ProgressDialogFragment();
			progressDialog.W0(fm, "download_dialog");
			if (listenerHolder != null) {
				listenerHolder.addListener(progressDialog);
			}
			// revisit the progress dialog after a delay
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					refreshProgressDialog();
				}
			}, 8 * 1000);
			SharedPrefsStore.getDefault().putBoolean("PREF_DB_DOWNLOAD_DIALOG_SHOWN", true);
		}
		// We add progress listener after prompt status is processed
		refreshProgressListener();
		// if there is no network we notify listeners about it too
		if (!networkAvailable) {
			notifyNoNetwork();
		}
	}

	/**
	 * The holder is created lazily. After onDestroy nulls it, the next onResume builds a new one.
	 * The controller always registers itself as a listener.
	 */
	private void ensureListenerHolder() {
		if (null == listenerHolder) {
			listenerHolder = new DownloadListenerHolder(this.viewRef);
		}
		listenerHolder.addListener(this);
	}

	/**
	 * Checks if there is a db update or error
	 */
	private void checkForDbUpdate(
			final DatabaseErrorMapper errorMapper,
			final DatabaseUpdater.UpdateResult dbResult) throws Exception {
		LogUtil.logInfo("DBDownloadControllerImpl", "checkForDbUpdate: " + dbResult);

		final Throwable error = dbResult.getError();
		// A result without an error does nothing here. Status code 4016 opens the store dialog
		// instead of the error toast.
		if (null != error) {
			if (error instanceof HttpDatabaseUpdateError &&
					((HttpDatabaseUpdateError) error).getStatusCode() == 4016) {
				showStoreDialog();
			} else {
				onError(errorMapper.mapError(error).getMessage());
			}
		}
	}

	/**
	 * Handles an error when checking for DB updates
	 */
	private void onUpdateCheckError(
			final DatabaseErrorMapper errorMapper,
			final Throwable throwable) throws Exception {
		onError(errorMapper.mapError(throwable).getMessage());
	}

	/**
	 * Handles a DB update result
	 */
	private void onUpdateResult(
			final DatabaseErrorMapper errorMapper,
			final Optional optUpdate) throws Exception {
		// get() throws on an empty Optional, so only present values may reach this method.
		final DatabaseUpdater.UpdateResult update = (DatabaseUpdater.UpdateResult) optUpdate.get();
		final UpdateStatus status = update.getStatus();

		// update progress
		if (null != listenerHolder && !status.isComplete()) {
			listenerHolder.notifyProgress(status.getProgress());
		}

		if (update.shouldReinit()) {
			ModelSetup.initAsync(context, true);
		}

		if (null != listenerHolder && null != update.getPrompt()) {
			listenerHolder.notifyPrompt(update.getPrompt());
		}

		if (null != update.getError()) {
			onError(errorMapper.mapError(update.getError()).getMessage());
		}
	}

	/**
	 * Handles a DB update error
	 */
	private void onUpdateError(
			final DatabaseErrorMapper errorMapper,
			final Throwable throwable) throws Exception {
		onError(errorMapper.mapError(throwable).getMessage());
	}

	/**
	 * Refreshes current progress dialog(if visible)
	 */
	private void refreshProgressDialog() {
		// Only a dialog that is still visible is touched. A dismissed or never-shown dialog is
		// left alone.
		final Fragment dialog = this.progressDialog;
		if (dialog != null && dialog.isVisible()) {
			this.progressDialog.H0();
		}
	}

	/**
	 * Open the store URL
	 */
	private static void openStoreUrl(
			final android.app.Activity activity,
			final String url,
			final DialogInterface dlg,
			final int which) {
		AndroidUtils.openUrl(activity, url);
	}

	private static void showDialog(final AlertDialog.Builder builder) {
		builder.a().show();
	}

	/**
	 * Shows a toast with the given message
	 */
	private static void showToast(
			final String message) {
		Analytics.getInstance().text(message).show();
	}

	/**
	 * Shows a toast message
	 */
	private static void showToastIfEmpty(
			final String message) {
		// we will only display message if results are empty
		// otherwise network error is simply ignored
		if (DatabaseHelper.isDatabaseEmpty()) {
			// This runs on the disk pool, where the emptiness check was made, so the toast is
			// posted to the main thread.
			AndroidUtils.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					showToast(message);
				}
			});
		}
	}

	private void setProgress(final int progress) {
		final DownloadView view = currentView();
		if (null != view) {
			view.setProgress(progress);
		}
	}

	/**
	 * Sets a progress based on condition
	 */
	private void setProgressIfNotEmpty(
			final int progress) {
		// progress is only forwarded while the database is not empty
		if (!DatabaseHelper.isDatabaseEmpty()) {
			// The emptiness check ran on the disk pool, so the view update is posted back to the
			// main thread.
			AndroidUtils.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					setProgress(progress);
				}
			});
		}
	}

	/**
	 * Notify listeners that there is an error due to the lack of network
	 */
	private void notifyNoNetwork() {
		if (null != listenerHolder) {
			final String message = this.context.getString(StringRes.no_network);
			listenerHolder.notifyError(message);
		}
	}

	/**
	 * Refresh progress listener in the client fragment
	 */
	private void refreshProgressListener() {
		final DownloadView view = currentView();
		if (null != view) {
			final ProgressListener2 listener = view.getProgressListener();
			if (null != listener && null != listenerHolder) {
				listenerHolder.addListener(listener);
			}
		}
	}

	/**
	 * Checks if download prompt should be shown now
	 * based on last cancel the same download
	 */
	private static boolean shouldShowPrompt() {
		final long promptCancelTime = SharedPrefsStore.getDefault().getLong("pref_download_prompt_cancel_time", 0L);
		// current time relativety to last cancel time
		// defined in minutes
		return (System.currentTimeMillis() - promptCancelTime) > AppConfig.dbDownloadPromptInterval() * 60000L;
	}

	/**
	 * Shows the download prompt for an empty database and checks for updates
	 */
	private void checkDbUpdates() {
		// The prompt only appears for an empty database, but the status check always runs.
		if (DatabaseHelper.isDatabaseEmpty()) {
			showDownloadPrompt();
		}
		checkDbStatus(null);
	}

	/**
	 * Subscribes to the database update check and the update status
	 */
	private void checkDbStatus(final NetworkAccess.Request request) {
		// Clearing first keeps resume, retry and session changes from stacking subscriptions.
		// Without an account key the method returns with nothing subscribed.
		disposables.clear();
		final String accountKey = Product.getInstance().getComponent(AppInfoProvider.class).createAppInfo().getAccountKey();
		if (TextUtils.isEmpty(accountKey)) {
			return;
		}
		final DatabaseUpdater databaseUpdater =
				Product.getInstance().getComponent(AppModule.class).getDatabaseUpdater();
		final DatabaseErrorMapper errorMapper = new DatabaseErrorMapper(this.context);
		// The first stream handles the update check result. The second follows ongoing status and
		// passes only present values to onUpdateResult. The request is null except when called
		// from onSessionChanged.
		disposables.add(FlowExtensionsKt.toObservable(databaseUpdater.checkForUpdate(new DatabaseUpdater.UpdateRequest(accountKey, request, false)))
				.P0(SchedulerProvider.io())
				.t0(MainScheduler.get())
				.L0(
						dbResult -> checkForDbUpdate(errorMapper, dbResult),
						throwable -> onUpdateCheckError(errorMapper, throwable)
				)
		);
		// we will show progress in case it is required
		disposables.add(FlowExtensionsKt.toOptionalObservable(databaseUpdater.getStatus())
				.P0(SchedulerProvider.io())
				.t0(MainScheduler.get())
				.S(Optional::isPresent)
				.L0(
						optUpdate -> onUpdateResult(errorMapper, optUpdate),
						throwable -> onUpdateError(errorMapper, throwable)
				)
		);
	}

	@Override
	public void onResume() {
		// The holder may have been nulled by onDestroy, so it is rebuilt before any check needs
		// it.
		ensureListenerHolder();
		// we will check to see if should update the DB
		checkDbUpdates();
	}

	/**
	 * Register with the bus and start listening for events
	 */
	@Override
	public void registerBus() {
		EventBus.register(this);
	}

	@Override
	public void onDestroy() {
		// After this the holder is null, which is why every other use of it is null-checked.
		if (null != this.listenerHolder) {
			this.listenerHolder.clearListeners();
			this.listenerHolder = null;
		}

		final DownloadView view = currentView();
		if (null != view) {
			view.dismissProgress();
		}

		disposables.clear();
	}

	/**
	 * Unregister from the bus
	 */
	@Override
	public void unregisterBus() {
		EventBus.unregister(this);
	}

	/**
	 * Checks for database updates
	 */
	@Override
	public void onSessionChanged(
			final NetworkAccess.Request request) {
		checkDbStatus(request);
	}

	/**
	 * Check for database updates
	 */
	@Subscribe
	public void onRetryDBDownload(
			final ProgressEvent msg) {
		checkDbUpdates();
	}

	/** @return viewRef or null if it doesn't exist */
	private DownloadView currentView() {
		return this.viewRef.get();
	}

	/**
	 * Handles download error
	 */
	@Override
	public void onError(
			final String errorMessage) {
		// we must execute on disk thread
		ThreadPools.getDiskPool().execute(
				new Runnable() {
					@Override
					public void run() {
						showToastIfEmpty(errorMessage);
					}
				}
		);
	}

	/**
	 * Shows the upgrade dialog with an optional store button
	 */
	public void showStoreDialog() {
		final DownloadView view = currentView();
		if (null == view) {
			return;
		}
		final Product product = Product.getInstance();
		final android.app.Activity activity = view.getActivity();
		final UpgradeStrings upgradeStrings = product.getComponent(AppModule.class).getUpgradeStrings();
		// The builder is made on the calling thread and only shown on the main thread. The store
		// button is added only when a non-empty store URL exists.
		final AlertDialog.Builder builder =
				new AlertDialog.Builder(activity).
						t(upgradeStrings.getTitle()).
						h(upgradeStrings.getMessage()).
						l(upgradeStrings.getDismissLabel(), DbDownloadController::ignoreClick);
		// checking if store URL exists
		final String storeUrl = product.getComponent(AppInfoProvider.class).createAppInfo().getStoreUrl();
		if (!TextChecks.isEmpty(storeUrl)) {
			builder.q(upgradeStrings.getOpenStoreLabel(), (dialog, which) -> openStoreUrl(activity, storeUrl, dialog, which));
		}
		AndroidUtils.runOnMainThread(
				new Runnable() {
					@Override
					public void run() {
						showDialog(builder);
					}
				}
		);
	}
	/**
	 * Set the download progress
	 */
	@Override
	public void onProgress(
			final int progress) {
		// we should change the download progress
		ThreadPools.getDiskPool().execute(
				new Runnable() {
					@Override
					public void run() {
						setProgressIfNotEmpty(progress);
					}
				}
		);
	}

	/** Click handler of the dismiss button, does nothing */
	private static void ignoreClick(final DialogInterface dialog, final int which) {
	}

	/**
	 * Holder for database download listeners
	 */
	private static class DownloadListenerHolder {
		/** Listeners registry */
		private final Set<WeakReference<ProgressListener2>> listeners = new HashSet<>();
		/** View ref host */
		private final WeakReference<DownloadView> viewRef;

		/**
		 * Holder for database download listeners
		 */
		DownloadListenerHolder(final WeakReference<DownloadView> viewRef) {
			this.viewRef = viewRef;
		}

		/**
		 * Add progress listener, once: a listener already held is not added again
		 */
		void addListener(final ProgressListener2 listener) {
			synchronized (this) {
				for (WeakReference<ProgressListener2> held : listeners) {
					if (held.get() == listener) {
						return;
					}
				}
				listeners.add(new WeakReference<>(listener));
			}
		}

		/**
		 * Clear all listeners
		 */
		synchronized void clearListeners() {
			listeners.clear();
		}
		/**
		 * Notify progress change
		 */
		public synchronized void notifyProgress(
				final int progress) {
			final Iterator<WeakReference<ProgressListener2>> iter = listeners.iterator();
			while (iter.hasNext()) {
				final ProgressListener2 listener = iter.next().get();
				// if listener has been GC(ed)
				if (null == listener) {
					// Cleared references are pruned while iterating. The iterator's remove is the
					// only safe way to drop them mid-loop.
					iter.remove();
					continue;
				}
				listener.onProgress(progress);
			}
		}

		/**
		 * Notifies listeners about download errors like network not available
		 */
		public synchronized void notifyError(
				final String message) {
			final Iterator<WeakReference<ProgressListener2>> iter = listeners.iterator();
			while (iter.hasNext()) {
				final ProgressListener2 listener = iter.next().get();
				if (null == listener) {
					iter.remove();
					continue;
				}
				listener.onError(message);
			}
		}
		/**
		 * Passes the prompt to the view if it may be shown now
		 */
		public void notifyPrompt(final NetworkAccess.Result.Failure result) {
			// This needs no lock because it reads only the view reference. The view gets the
			// prompt only once the configured interval since the last cancel has passed.
			final DownloadView view = viewRef.get();
			if (null != view && shouldShowPrompt()) {
				view.onPromptFailure(result);
			}
		}
	}
}
