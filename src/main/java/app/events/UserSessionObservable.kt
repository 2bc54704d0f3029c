/*
 * Emits the DatabaseManager singleton to each subscriber right after onSubscribe. It emits again
 * whenever the model refreshes or an attendee logout is posted on the event bus. Registration with
 * the bus and the refresh listeners is handed to runOnMainThread at construction. Disposal hands
 * the matching unregistration to the same call, and the AtomicBoolean guard lets it happen only
 * once.
 */
package app.events

import bus.EventBus
import app.data2.DatabaseManager
import app.util.AndroidUtils
import com.selbero.azimov.model.ModelSetup
import com.selbero.azimov.services.AttendeeService
import java.util.concurrent.atomic.AtomicBoolean
import io.reactivex.Observable
import io.reactivex.Observer
import com.squareup.otto.Subscribe
import io.reactivex.disposables.Disposable

/**
 * An Observable that emits the [DatabaseManager] when the user session changes.
 */
class UserSessionObservable : Observable<DatabaseManager>() {

  override fun subscribeActual(observer: Observer<in DatabaseManager>) {
    val listener = UserSessionSubscription(observer)
    observer.onSubscribe(listener)
    listener.emitCurrentUser()
  }

  class UserSessionSubscription(
      private val observer: Observer<in DatabaseManager>
  ) : AtomicBoolean(), Disposable, ModelSetup.RefreshListener {

    init {
      AndroidUtils.runOnMainThread(this::register)
    }

    private fun register() {
      EventBus.register(this)
      ModelSetup.addRefreshListener(this)
    }

    private fun unregister() {
      EventBus.unregister(this)
      ModelSetup.removeRefreshListener(this)
    }

    override fun onRefresh() {
      emitCurrentUser()
    }

    override fun dispose() {
      if (!getAndSet(true)) {
        AndroidUtils.runOnMainThread(this::unregister)
      }
    }

    fun emitCurrentUser() {
      // The isDisposed check drops emissions that arrive after dispose but before unregister has
      // run on the main thread.
      if (!isDisposed) observer.onNext(DatabaseManager.getInstance())
    }

    override fun isDisposed(): Boolean {
      return get()
    }

    @Subscribe
    fun onAttendeeLogout(@Suppress("UNUSED_PARAMETER") onAttendeeLogout: AttendeeService.LogoutOptions) {
      emitCurrentUser()
    }

  }
}
