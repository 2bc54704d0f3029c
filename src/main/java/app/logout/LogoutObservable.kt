package app.logout

import com.selbero.azimov.model.ModelSetup
import com.selbero.azimov.services.AttendeeService
import app.util.AndroidUtils
import app.data2.DatabaseManager
import java.util.concurrent.atomic.AtomicBoolean
import io.reactivex.Observable as r_2
import io.reactivex.Observer as x_2
import com.squareup.otto.Subscribe as h_2
import io.reactivex.disposables.Disposable as b_2
import bus.EventBus

/**
 * Emits the current DatabaseManager once on subscribe, then again on every model refresh or
 * attendee logout event until disposed.
 */
class LogoutObservable : r_2<DatabaseManager>() {
    override fun subscribeActual(observer: x_2<in DatabaseManager>) {
        val listener = LogoutListener(observer)
        observer.onSubscribe(listener)
        // Deliver immediately
        listener.emitLogout()
    }

    class LogoutListener(private val observer: x_2<in DatabaseManager>) : AtomicBoolean(),
        b_2, ModelSetup.RefreshListener {

        /**
         * Registration is posted to the main thread, so events fired before it runs are not seen;
         * the first value comes from subscribeActual directly.
         */
        init {
            AndroidUtils.runOnMainThread {
                EventBus.register(this)
                ModelSetup.addRefreshListener(this)
            }
        }

        override fun dispose() {
            // getAndSet makes dispose idempotent: only the first call unregisters.
            if (!getAndSet(true)) {
                AndroidUtils.runOnMainThread {
                    EventBus.unregister(this)
                    ModelSetup.removeRefreshListener(this)
                }
            }
        }

        override fun isDisposed(): Boolean {
            return get()
        }

        override fun onRefresh() {
            emitLogout()
        }

        @h_2
        fun onAttendeeLogout(logoutOptions: AttendeeService.LogoutOptions) {
            emitLogout()
        }

        fun emitLogout() {
            val databaseManager = DatabaseManager.getInstance()
            observer.onNext(databaseManager)
        }
    }
}
