/*
 * Streams the current open SQLCipher database to each subscriber, once right after onSubscribe and
 * again on every model refresh until disposed. Each subscription registers itself as a refresh
 * listener as soon as it is constructed.
 */
package app.events

import app.dbsetup.AppModule
import app.extensions.getAppComponent2
import app.extensions.getProduct
import com.selbero.azimov.model.ModelSetup
import java.util.concurrent.atomic.AtomicBoolean
import io.reactivex.Observable
import io.reactivex.Observer
import net.sqlcipher.database.SQLiteDatabase
import io.reactivex.disposables.Disposable

/**
 * An Observable that emits the [SQLiteDatabase].
 */
class DatabaseObservable : Observable<SQLiteDatabase>() {
  override fun subscribeActual(observer: Observer<in SQLiteDatabase>) {
    val listener = DatabaseSubscription(observer)
    observer.onSubscribe(listener)
    listener.emitDatabase()
  }

  private class DatabaseSubscription(
      private val observer: Observer<in SQLiteDatabase>
  ) : AtomicBoolean(), Disposable, ModelSetup.RefreshListener {

    init {
      ModelSetup.addRefreshListener(this)
    }

    fun emitDatabase() {
      // Reaches the database through the offline store's current data source. Nothing is emitted
      // when there is no data source, the database is not an SQLiteDatabase, or it is closed.
      val database: SQLiteDatabase? = (getAppComponent2(getProduct(), AppModule::class)
          .createOfflineStore()
          .currentDataSource()
          ?.database as? SQLiteDatabase)
          ?.takeIf(SQLiteDatabase::isOpen)

      database?.let(observer::onNext)
    }

    override fun onRefresh() {
      emitDatabase()
    }

    override fun dispose() {
      // getAndSet lets the listener removal run only once, so repeated dispose calls do nothing.
      if (!getAndSet(true)) {
        ModelSetup.removeRefreshListener(this)
      }
    }

    override fun isDisposed() = get()

  }

}
