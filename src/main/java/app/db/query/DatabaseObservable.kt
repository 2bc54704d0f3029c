package app.db.query

import android.content.SharedPreferences
import app.dbsetup.AppModule
import app.events2.FavoriteChangeEvent
import bus.EventBus
import app.extensions.getAppComponent
import app.extensions.getProduct
import app.util.AndroidUtils
import com.selbero.azimov.model.ModelSetup
import com.selbero.azimov.model.SharedPrefsStore
import com.selbero.azimov.services.AttendeeService
import java.util.concurrent.atomic.AtomicBoolean
import io.reactivex.Observable
import io.reactivex.Observer
import net.sqlcipher.database.SQLiteDatabase
import com.squareup.otto.Subscribe
import io.reactivex.disposables.Disposable

/**
 * An [Observable] that can be used to observe the [SQLiteDatabase].
 * The database is emitted on subscription, after a model refresh, when an attendee logs in or out,
 * when a favorite changes and once the restrictions have fully run.
 */
internal open class DatabaseObservable : Observable<SQLiteDatabase>() {

    companion object {
        /**
         * Once this preference becomes true, every subscription emits the database again.
         */
        private const val PREF_HAS_RUN_RESTRICTIONS_FULL = "pref_has_run_restrictions_full"
    }

    /**
     * Hands a new subscription to the observer and emits the current database.
     *
     * @param observer an [Observer] that will handle the emitted data
     */
    override fun subscribeActual(observer: Observer<in SQLiteDatabase>) {
        val subscription = DatabaseSubscription(observer)
        // The observer gets its Disposable before the first onNext, so it can dispose during that
        // emission.
        observer.onSubscribe(subscription)
        subscription.loadDatabase()
    }

    /**
     * A [Disposable] whose disposed state is kept in the [AtomicBoolean].
     * When created, listeners are registered and the database is emitted again
     * on model refreshes, attendee login or logout and preference changes.
     */
    class DatabaseSubscription(private val observer: Observer<in SQLiteDatabase>) : AtomicBoolean(), Disposable, ModelSetup.RefreshListener, SharedPreferences.OnSharedPreferenceChangeListener
    {

        init
        {
            // Begins listening to events that affect the database.
            AndroidUtils.runOnMainThread(Runnable {
                EventBus.register(this)
                ModelSetup.addRefreshListener(this)
                SharedPrefsStore.getDefault().getPreferences().registerOnSharedPreferenceChangeListener(this)
            })
        }

        /**
         * Called when the model refreshes.
         */
        override fun onRefresh()
        {
            loadDatabase()
        }

        /**
         * Show if is disposed.
         *
         * @return `true` after [dispose], otherwise `false`.
         */
        override fun isDisposed(): Boolean = get()

        /**
         * Called when the object is disposed; removes the listeners once.
         */
        override fun dispose()
        {
            // getAndSet makes removal run once, even if dispose is called repeatedly or from
            // several threads.
            if (getAndSet(true).not())
            {
                AndroidUtils.runOnMainThread(Runnable {
                    EventBus.unregister(this)
                    ModelSetup.removeRefreshListener(this)
                    SharedPrefsStore.getDefault().getPreferences().unregisterOnSharedPreferenceChangeListener(this)
                })
            }
        }

        /**
         * Emits the app database if it is available and open.
         */
        fun loadDatabase()
        {
            // Nothing is emitted when there is no data source, when the database is not a
            // SQLiteDatabase, or when it is closed.
            val watchedDatabase =
                    getAppComponent(getProduct(), AppModule::class)
                            .createOfflineStore().currentDataSource()?.database?.let {
                        if (it is SQLiteDatabase && it.isOpen)
                        {
                            it
                        } else
                        {
                            null
                        }
                    }

            watchedDatabase?.let {
                if (!isDisposed)
                {
                    observer.onNext(watchedDatabase)
                }
            }
        }

        /**
         * Called when the attendee logs in. Triggers loadDatabase().
         *
         * @param onAttendeeLogin - LoginEvent Object.
         */
        @Subscribe
        fun onAttendeeLogin(onAttendeeLogin: AttendeeService.LoginEvent)
        {
            loadDatabase()
        }

        /**
         * Called when a favorite changes (the agenda lists the favorites). Triggers loadDatabase().
         */
        @Subscribe
        fun onFavoriteChange(change: FavoriteChangeEvent)
        {
            loadDatabase()
        }

        /**
         * Called when the attendee logs out. If the app has not run the full restrictions yet,
         * a listener loads the database again once they have. Triggers loadDatabase().
         *
         * @param onAttendeeLogout - the logout event.
         */
        @Subscribe
        fun onAttendeeLogout(onAttendeeLogout: AttendeeService.LogoutOptions)
        {
            val sharedPrefs = SharedPrefsStore.getDefault().getPreferences()
            // The flag is still false, so a one-shot listener reloads once the restrictions have
            // fully run.
            if (!sharedPrefs.getBoolean(PREF_HAS_RUN_RESTRICTIONS_FULL, false))
            {
                sharedPrefs.registerOnSharedPreferenceChangeListener(object : SharedPreferences.OnSharedPreferenceChangeListener
                {
                    override fun onSharedPreferenceChanged(pref: SharedPreferences, s: String?)
                    {
                        if (s == PREF_HAS_RUN_RESTRICTIONS_FULL && pref.getBoolean(PREF_HAS_RUN_RESTRICTIONS_FULL, false))
                        {
                            // It unregisters before reloading, so this listener fires at most
                            // once.
                            pref.unregisterOnSharedPreferenceChangeListener(this)
                            loadDatabase()
                        }
                    }
                })
            }
            // Emits right away in every case; a second emission follows if the restrictions finish
            // later.
            loadDatabase()
        }

        /**
         * Called when a shared preference changes.
         * If pref_has_run_restrictions_full changed to true then loadDatabase().
         *
         * @param sharedPreferences Shared Preferences Object.
         * @param s the key of the changed preference.
         */
        override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, s: String?)
        {
            // Only this key turning true reloads; other keys, a null key and a false value are
            // ignored.
            if (s == PREF_HAS_RUN_RESTRICTIONS_FULL && sharedPreferences.getBoolean(PREF_HAS_RUN_RESTRICTIONS_FULL, false))
            {
                loadDatabase()
            }
        }
    }
}
