package com.selbero.azimov.services;

import android.app.Activity;
import android.content.Context;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;

import app.core.ThreadPools;

import registration.RegistrationStatusStore;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

import app.event.data.EventDto;

/**
 * A registration request
 */
@Deprecated
public abstract class RegistrationRequest extends HttpRequest {

	// the status store
	private final RegistrationStatusStore statusStore = RegistrationStatusStore.getInstance();

	// the status listener for completion of the requests
	private RegistrationListener listener;

	// the stream
	protected Event stream;

	// the application context
	protected Context context;

	// the guid associated with this registration request
	protected String guid;

	// whether the stream is being registered
	protected boolean registered;

	/**
	 * Create a new registration request
	 */
	public RegistrationRequest() {

		// Kept in a field so subclasses can use it once the request runs on the network pool.
		context = Controller.getAppContext();

		// A null current event is skipped; otherwise it is prepared before any request is built.
		EventDto event = Product.getInstance().getComponent(AppInfoProvider.class).createAppInfo().getEvent();
		if (event != null) {
			event.prepare();
		}
	}

	/**
	 * A registration event listener
	 */
	public static interface RegistrationListener {

		/**
		 * Callback for on stream registration status changes
		 * @param registered whether the stream has been registered
		 * @param status the new status of the stream registration (it can be a failure or unregistered)
		 *        {@link RegistrationStatus}
		 */
		void onResult(boolean registered, RegistrationStatus status);
	}

	/**
	 * A registration result data holder class
	 */
	public static class RegistrationResult {

		/** whether the stream has been registered (successfully) */
		public final boolean registered;

		/** the new status of the stream registration (it can be a failure or unregistered) */
		public final RegistrationStatus status;

		/**
		 * Create a new registration result
		 * @param registered whether the stream has been registered (successfully)
		 * @param status the new status of the stream registration (it can be a failure or unregistered)
		 */
		public RegistrationResult(boolean registered, RegistrationStatus status) {
			this.registered = registered;
			this.status = status;
		}
	}

	/**
	 * The register method, this handles the un/register process
	 * @param activity the activity that "started" the registration process
	 * @param stream the stream to be registered
	 * @param register if <code>true</code> the stream is being registered, if <code>false</code> the
	 *        stream is un-registered
	 * @param listener a listener that listens to the result of launching the registration request
	 */
	public final void register(
			final WeakReference<Activity> activity, final DataObject stream,
			boolean register, final RegistrationListener listener) {

		// Anything that is not an Event is reported at once as having reached the requested state,
		// with no network call and no change in the status store.
		if (!(stream instanceof Event)) {
			if (listener != null) {
				listener.onResult(register, register ? RegistrationStatus.REGISTERED : RegistrationStatus.UNREGISTERED);
			}
			return;
		}

		// These fields must be set before subscribe() queues the request, because the result
		// handlers read registered, stream and listener when the request completes.
		this.registered = register;
		stream.name();
		this.guid = stream.getOriginalSerial();
		stream.getVersion();
		this.listener = listener;

		this.stream = (Event) stream;
		// The store shows PENDING until notifyResult overwrites it with the final status.
		this.statusStore.setStatus(this.stream, RegistrationStatus.PENDING);

		subscribe();
	}

	/**
	 * A failure has occured
	 */
	@Override
	protected final void onError(HttpURLConnection con) {
		super.onError(con);

		// the result
		RegistrationResult result = defaultResult(con);

		// notify
		notifyResult(result);
	}

	/**
	 * Get the default result
	 * @param con the http connection that has failed
	 * @return the default result
	 */
	protected RegistrationResult defaultResult(HttpURLConnection con) {
		// On failure this reports the requested state as reached (true gives REGISTERED, false
		// gives UNREGISTERED). Subclasses override this to map the failed connection to another
		// result.
		return currentResult();
	}

	/**
	 * Return the current result based on internal state
	 * @return the current registration result
	 */
	private RegistrationResult currentResult() {
		return new RegistrationResult(
				registered, registered ? RegistrationStatus.REGISTERED : RegistrationStatus.UNREGISTERED);
	}

	/**
	 * A success has occured
	 */
	@Override
	protected final void onSuccess(HttpURLConnection con) throws IOException {
		// The superclass handles the connection first; parseResult then reads the result from that
		// same connection.
		super.onSuccess(con);

		// the result
		RegistrationResult result = parseResult(con);

		// notify
		notifyResult(result);
	}

	/**
	 * Parse a single result object
	 * @param con the http connection to read the result from
	 * @return the result
	 */
	protected abstract RegistrationResult parseResult(HttpURLConnection con);

	/**
	 * Start off the registration request
	 */
	public void subscribe() {
		ThreadPools.getNetworkPool().executeRunnable(this);
	}

	/**
	 * Notify result
	 * @param result the result of the registration
	 */
	protected void notifyResult(RegistrationResult result) {
		// The store is updated before the listener is called, so a listener that reads the store
		// sees the new status.
		statusStore.setStatus(stream, result.status);
		if (listener != null) {
			listener.onResult(result.registered, result.status);
		}
	}
}
