/*
 * Emits the DatabaseManager instance to each subscriber once on subscribe. It emits again whenever
 * an AttendeeService.LogoutOptions event arrives on the EventBus or ModelSetup reports a refresh.
 * Each subscription gets its own LogoutListener, which is both the Disposable handed to the
 * observer and the object registered with both sources. Registration and removal are posted to the
 * main thread. The stream never completes or errors on its own, so a subscriber must dispose to
 * unregister.
 */
package app.logout

import com.selbero.azimov.model.ModelSetup
import com.selbero.azimov.services.AttendeeService
import app.util.AndroidUtils
import app.data2.DatabaseManager
import java.util.concurrent.atomic.AtomicBoolean
import io.reactivex.Observable
import io.reactivex.Observer
import com.squareup.otto.Subscribe
import io.reactivex.disposables.Disposable
import bus.EventBus

class LogoutObservable : Observable<DatabaseManager>() {
    override fun subscribeActual(observer: Observer<in DatabaseManager>) {
        val listener = LogoutListener(observer)
        // onSubscribe goes first so the observer holds the Disposable before the first onNext
        // reaches it.
        observer.onSubscribe(listener)
        // Deliver immediately
        listener.emitLogout()
    }

    class LogoutListener(private val observer: Observer<in DatabaseManager>) : AtomicBoolean(),
        Disposable, ModelSetup.RefreshListener {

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
            // The AtomicBoolean value is the disposed flag, and getAndSet(true) lets only the
            // first dispose call post the unregistration, so repeated or concurrent calls never
            // unregister twice.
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

        @Subscribe
        fun onAttendeeLogout(logoutOptions: AttendeeService.LogoutOptions) {
            emitLogout()
        }

        fun emitLogout() {
            val databaseManager = DatabaseManager.getInstance()
            observer.onNext(databaseManager)
        }
    }
}
