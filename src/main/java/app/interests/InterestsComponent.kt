/*
 * Builds the interests feature's objects on demand. Each dependency lives in its own Kotlin lazy
 * and is read through an open getter, so nothing is created until first use and a subclass can
 * replace any piece. The use case pulls in the config and the source, and the reporter pulls in
 * the state and the use case. Reading reporter first therefore also builds state, config, source
 * and use case. Other components are looked up from product only when their dependent is first
 * built, so ReminderComponent and MetricsComponent must be available at that point.
 */
package app.interests

import android.content.Context
import app.components.ComponentListener
import app.extensions.get
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Product
import app.reminders.ReminderComponent
import app.interestsdata.LogoutConfig
import app.interestsdata.LogoutConfigImpl
import app.interestsdata.LogoutDataSource
import app.events.UserSessionObservable
import app.interestsdata.LogoutSource
import app.interestsdata.LogoutUseCase
import app.db.query.DatabaseObservable
import app.interestsreporting.ActionReporter
import app.analytics.AnalyticsTracker
import favorites.FavoriteSyncHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import metrics.MetricsComponent
import com.selbero.azimov.model.json.FavConfig
import app.interestsactions.InterestsProvider
import app.actionstore.ActionStore

/**
 * Interests Component
 */
open class InterestsComponent constructor(
    private val context: Context,
    private val product: Product
) :
    ComponentListener {

    /**
     * The factory objects are function types, so they can be handed straight to lazy. Default lazy
     * is synchronized, so concurrent first reads still produce one instance.
     */
    private val stateLazy: Lazy<FavoriteSyncHolder> = lazy(
        InterestsStateFactory
    )

    private val storeLazy:
            Lazy<ActionStore> = lazy(
        InterestsStoreFactory
    )

    private val configLazy:
            Lazy<LogoutConfig> = lazy(
        InterestsConfigFactory
    )

    private val sourceLazy: Lazy<LogoutSource> = lazy(
        {
            // The source is built from the context, a FavConfig supplier, the analytics factory,
            // the app info from product and two database streams.
            LogoutDataSource(
                context,
                FavConfig::getInstance,
                AnalyticsFactory,
                product[AppInfoProvider::class],
                UserSessionObservable()
                    .observeOn(io.reactivex.schedulers.Schedulers.io())
                    .map {
                        // Each session value is mapped to its writable database on the IO
                        // scheduler. replay(1).refCount() lets concurrent subscribers share one
                        // upstream and its latest value, and it disconnects when the last
                        // subscriber leaves.
                        it.writableDatabase
                    }
                    .replay(1)
                    .refCount(),
                DatabaseObservable()
                    .observeOn(io.reactivex.schedulers.Schedulers.io())
                    .replay(1)
                    .refCount()
            )
        }
    )

    private val useCaseLazy:
            Lazy<LogoutUseCase> = lazy(
        {
            LogoutUseCase(
                config,
                source,
                CoroutineScope(Dispatchers.Main + SupervisorJob()),
                product[ReminderComponent::class].reminderController
            )
        }
    )

    private val reporterLazy:
            Lazy<ActionReporter> = lazy(
        {
            // The analytics track use case is fetched from MetricsComponent only when the reporter
            // is first built.
            ActionReporter(state, useCase, product[MetricsComponent::class].analyticsTrackUseCase)
        }
    )

    private val providerLazy:
            Lazy<InterestsProvider> = lazy(
        {
            // The provider receives this component itself rather than separate dependencies.
            InterestsProvider(context, this)
        }
    )

    /**
     * Each getter only unwraps its lazy. Because the lazies build their dependencies through these
     * getters, overriding a getter also changes what the other instances are built with.
     */
    open val state: FavoriteSyncHolder
        get() = stateLazy.value

    open val store: ActionStore
        get() = storeLazy.value

    open val config: LogoutConfig
        get() = configLazy.value

    open val source: LogoutSource
        get() = sourceLazy.value

    open val useCase: LogoutUseCase
        get() = useCaseLazy.value

    open val reporter: ActionReporter
        get() = reporterLazy.value

    open val provider: InterestsProvider
        get() = providerLazy.value

    /**
     * Nothing is torn down here, and built instances stay in their lazies.
     */
    override fun onDestroy() {
    }

    object InterestsStateFactory : () -> FavoriteSyncHolder {
        override fun invoke(): FavoriteSyncHolder {
            return FavoriteSyncHolder()
        }
    }

    object InterestsStoreFactory : () -> ActionStore {
        /**
         * The return type is narrowed to InterestsStoreImpl, which still satisfies () ->
         * ActionStore.
         */
        override fun invoke(): InterestsStoreImpl {
            return InterestsStoreImpl()
        }

        /**
         * Adds no members of its own beyond ActionStore.
         */
        class InterestsStoreImpl : ActionStore
    }

    object InterestsConfigFactory : () -> LogoutConfig {
        override fun invoke(): LogoutConfig {
            return LogoutConfigImpl()
        }
    }

    object AnalyticsFactory : () -> AnalyticsTracker {
        override fun invoke(): AnalyticsTracker {
            return AnalyticsTracker()
        }
    }
}
