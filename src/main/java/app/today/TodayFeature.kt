/*
 * Builds the Today screen for one product. It keeps a registry of card builders keyed by event
 * type and a registry of row renderer factories keyed by card class. It passes these to the path
 * source and session card it creates. The image loader, image store and current-time flow are
 * properties read by the use cases this class creates. The view model factory assembles
 * TodayViewModel from the other create methods, so overriding any of them changes what the view
 * model receives.
 */
package app.today

import android.content.Context
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.data2.EventFavorites
import app.extensions.getAppComponent
import app.extensions.getProduct
import app.extensions.getScreenComponent
import app.providers.Provider
import app.image.ImageLoaderFactory
import app.image.TodayImageStore
import app.image.TodayImageStoreFactory
import app.lazy.weakLazy
import menudrawer.ViewHolderFactory
import menudrawer.TabViewHolder
import actionview.ActionViewRecycler
import app.repository.TodayRepository
import app.schedule.actions.ActionLayoutConfig
import app.util.DateUtil
import app.schedule.di.ScheduleSettings
import schedule.sessionlist.DateFormatter
import app.sessions.model.SessionItem
import app.today.greeting.CurrentTimeFlow
import app.today.greeting.TodayGreetingUseCase
import app.today.greeting.TodayHeaderUseCase
import app.today.greeting.TodaySemantics
import app.today.greeting.TodayStateUseCase
import app.today.greeting.TodayUserUseCase
import app.today.ui.BaseViewHolder
import app.today.ui.Card
import com.pritelor.core.model.AppInfoProvider
import app.today.ui.SessionCard
import app.today.ui.TodayFragment
import app.today.ui.TodayPathSource
import app.today.ui.TodayViewModel
import com.pritelor.core.model.EventType
import com.pritelor.core.model.Product
import com.pritelor.core.user.UserSession
import com.pritelor.library.feature.today.view.ActionItem

open class TodayFeature(
    protected val context: Context,
    protected val product: Product
) : Provider {

    /**
     * Card builders keyed by event type; registering the same type again replaces the earlier
     * builder.
     */
    private val objectTransformers = mutableMapOf<EventType, (DateFormatter, SessionItem) -> Card>()
    /**
     * Row view holder factories keyed by card class, each taking a parent, a recycler, a layout
     * config and a click callback.
     */
    private val viewModelFactories =
        mutableMapOf<Class<Card>, (ViewGroup, ActionViewRecycler, ActionLayoutConfig, (ActionItem) -> Unit) -> BaseViewHolder<*, *>>()

    override val screenInfo: ViewHolderFactory
        get() = TabViewHolder.FACTORY

    /**
     * The same property is passed to the user, greeting and state use cases.
     */
    protected val currentTimeFlow by weakLazy {
        CurrentTimeFlow(context)
    }

    /**
     * Built from the product's AppInfoProvider component.
     */
    open val imageLoader by weakLazy {
        ImageLoaderFactory(context, getAppComponent(product, AppInfoProvider::class))
            .buildImageLoader()
    }

    /**
     * Built with createConfig, so overriding createConfig changes what the store is built from.
     */
    open val todayImageStore: TodayImageStore by weakLazy {
        TodayImageStoreFactory(context, createConfig(), getAppComponent(product, AppInfoProvider::class))
    }

    override fun reset() {}

    override val path: String = "/today"

    fun registerTransformer(objectType: EventType, transformer: (DateFormatter, SessionItem) -> Card) {
        objectTransformers[objectType] = transformer
    }

    /**
     * The rows of a card class; registering the same class again replaces the earlier one.
     */
    @Suppress("UNCHECKED_CAST")
    fun registerRendererFactory(factory: SessionCard.RendererFactory) {
        // Stores the bound create reference. The cast widens the key to Class<Card> so that every
        // card subclass shares one map.
        viewModelFactories[factory.cardClass as Class<Card>] = factory::create
    }

    /**
     * The event that the Today state is kept for (its code).
     */
    protected open fun cacheNamespace(): String = getAppComponent(product, AppInfoProvider::class).createAppInfo().pidSafe

    /**
     * Returns a new TodaySemantics on every call, so each use case gets its own instance;
     * createFeatureState even receives two distinct ones.
     */
    open fun createLocalStore() = TodaySemantics()

    open fun createRepository(): TodayRepository {
        return TodayRepository()
    }

    // Resolves its components from the default product rather than this feature's product.
    open fun createCard(onClick: (ActionItem) -> Unit) = SessionCard(
        ActionViewRecycler(),
        ActionLayoutConfig(),
        onClick,
        viewModelFactories
    )

    open fun createHeaderState(): TodayGreetingUseCase {
        return TodayGreetingUseCase(
            getAppComponent(product, UserSession::class),
            createLocalStore(),
            todayImageStore,
            currentTimeFlow
        )
    }

    open fun createPathSource(): TodayPathSource {
        // The path comes from the product's ScheduleSettings screen component.
        val path = getScreenComponent(product, ScheduleSettings::class).path
        // Dates are formatted in the zone whose id DateUtil reports as the app time zone, not in
        // the device default.
        return TodayPathSource(
            DateFormatter(context, DateUtil.getAppTimeZone().id),
            path,
            objectTransformers
        )
    }

    /**
     * Each call builds its own local store and greeting use case, so these deps share no
     * TodaySemantics with other use cases.
     */
    open fun createViewModelDeps() = TodayHeaderUseCase(
        createLocalStore(),
        cacheNamespace(),
        createHeaderState()
    )

    open fun createConfig() = TodayConfig()

    /**
     * The two store arguments come from separate createLocalStore calls, so they are different
     * objects.
     */
    open fun createFeatureState(): TodayStateUseCase {
        return TodayStateUseCase(
            createLocalStore(),
            cacheNamespace(),
            getAppComponent(product, UserSession::class),
            createLocalStore(),
            todayImageStore,
            currentTimeFlow
        )
    }

    /**
     * Returns a new TodayFragment on each call.
     */
    override fun createFragment(): Fragment {
        return TodayFragment()
    }

    open fun createViewModelFactory(): ViewModelProvider.Factory {
        // Only TodayViewModel is supported; any other class throws IllegalArgumentException naming
        // that class.
        return object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>) =
                if (modelClass == TodayViewModel::class.java) {
                    // The session store is passed as a lambda, so EventFavorites.getFavoriteSerials() runs
                    // only when the view model invokes it.
                    TodayViewModel(
                        cacheNamespace(),
                        createUserUseCase(),
                        createViewModelDeps(),
                        createPathSource(),
                        createFeatureState(),
                        createRepository(),
                        ActionViewRecycler(),
                        ActionLayoutConfig()
                    ) { EventFavorites.getFavoriteSerials() } as T
                } else throw IllegalArgumentException("Unknown ViewModel $modelClass")
        }
    }

    /**
     * Shares the user session, image store and time flow with the greeting and state use cases,
     * but gets a new local store.
     */
    open fun createUserUseCase() = TodayUserUseCase(
        getAppComponent(product, UserSession::class),
        createLocalStore(),
        todayImageStore,
        currentTimeFlow
    )
}
