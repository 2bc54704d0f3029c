package app.logout

import com.selbero.azimov.model.ModelSetup
import com.selbero.azimov.services.AttendeeService
import app.util.AndroidUtils
import app.data2.DatabaseManager
import java.util.concurrent.atomic.AtomicBoolean
import lt.r_2
import lt.x_2
import op.h_2
import pt.b_2
import bus.EventBus

/**
 * Emits the current DatabaseManager once on subscribe, then again on every model refresh or
 * attendee logout event until disposed.
 */
class LogoutObservable : r_2<DatabaseManager>() {
    protected override fun O0(observer: x_2<in DatabaseManager>) {
        val listener = LogoutListener(observer)
        observer.onSubscribe(listener)
        // Deliver immediately
        listener.emitLogout()
    }

    class LogoutListener(private val observer: x_2<in DatabaseManager>) : AtomicBoolean(),
        b_2, ModelSetup.RefreshListener {

        /**
         * Registration is posted to the main thread, so events fired before it runs are not seen;
         * the first value comes from O0 directly.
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
