package app.today

import android.content.Context
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.di.AppDependencies
import app.extensions.getAppComponent
import app.extensions.getProduct
import app.extensions.getScreenComponent
import app.feature.Feature
import app.image.ImageLoaderFactory
import app.image.TodayImageStore
import app.image.TodayImageStoreFactory
import app.lazy.weakLazy
import app.navigation.ScreenType
import app.navigation.ScreenTypes
import app.recycler.ActionViewRecycler
import app.repository.TodayRepository
import app.schedule.actions.ActionLayoutConfig
import app.schedule.di.AppConfigProvider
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
import app.schedule.viewmodel.PageViewModelMapper
import app.today.ui.SessionCard
import app.today.ui.TodayFragment
import app.today.ui.TodayPathSource
import app.today.ui.TodayViewModel
import com.pritelor.core.model.EventType
import com.pritelor.core.model.ImageConfig
import com.pritelor.core.model.Product
import com.pritelor.core.user.UserSession
import com.pritelor.library.feature.today.view.ActionItem

open class TodayFeature(
    protected val context: Context,
    protected val product: Product
) : Feature {

    /**
     * One transformer per event type. Registering the same type again replaces the earlier one.
     */
    private val objectTransformers = mutableMapOf<EventType, (DateFormatter, SessionItem) -> Card>()
    private val viewModelFactories =
        mutableMapOf<Class<Card>, (ViewGroup, ActionViewRecycler, ActionLayoutConfig, (ActionItem) -> Unit) -> BaseViewHolder<*, *>>()

    override val screen: ScreenType
        get() = ScreenTypes.TODAY

    /**
     * One instance is shared by the greeting, state and user use cases of this feature.
     */
    protected val currentTimeFlow by weakLazy {
        CurrentTimeFlow(context)
    }

    open val imageLoader by weakLazy {
        ImageLoaderFactory(context, getAppComponent(product, ImageConfig::class))
            .createImageLoader()
    }

    /**
     * Built from createConfig(), so overriding createConfig changes this store's settings.
     */
    open val todayImageStore: TodayImageStore by weakLazy {
        TodayImageStoreFactory(context, createConfig(), getAppComponent(product, ImageConfig::class))
    }

    override fun onReset() {}

    override fun getPath(): String = "/today"

    fun registerTransformer(objectType: EventType, transformer: (DateFormatter, SessionItem) -> Card) {
        objectTransformers[objectType] = transformer
    }

    open fun createLocalStore() = TodaySemantics()

    open fun createRepository(): TodayRepository {
        val appConfig = getAppComponent(product, AppConfigProvider::class)
        return PageViewModelMapper(
            getScreenComponent(product, ScheduleSettings::class).eventPath,
            appConfig.featureFlags(),
            appConfig.timeZoneResolver()
        )
    }

    // Resolves its components from the default product rather than this feature's product.
    open fun createCard(onClick: (ActionItem) -> Unit) = SessionCard(
        ActionViewRecycler(getAppComponent(getProduct(), AppDependencies::class).viewRecycler()),
        getAppComponent(getProduct(), AppConfigProvider::class).layoutConfig().sessionLayout(),
        onClick,
        viewModelFactories
    )

    open fun createHeaderState(): TodayGreetingUseCase {
        val appConfig = getAppComponent(product, AppConfigProvider::class)
        return TodayGreetingUseCase(
            appConfig.userProvider(),
            appConfig.today(),
            appConfig.today2(),
            currentTimeFlow
        )
    }

    /**
     * Dates are formatted in the resolver's default time zone.
     */
    open fun createPathSource(): TodayPathSource {
        val path = getScreenComponent(product, ScheduleSettings::class).path
        return TodayPathSource(
            DateFormatter(context, getAppComponent(product, AppConfigProvider::class).timeZoneResolver().defaultTimeZone),
            path,
            objectTransformers
        )
    }

    /**
     * In this class, every call creates a new TodaySemantics and a new greeting use case. Header,
     * state and user use cases therefore each hold their own local store.
     */
    open fun createViewModelDeps() = TodayHeaderUseCase(
        createLocalStore(),
        getAppComponent(product, AppConfigProvider::class).cacheNamespace(),
        createHeaderState()
    )

    open fun createConfig() = TodayConfig()

    open fun createFeatureState(): TodayStateUseCase {
        val appConfig = getAppComponent(product, AppConfigProvider::class)
        return TodayStateUseCase(
            createLocalStore(),
            appConfig.cacheNamespace(),
            appConfig.userProvider(),
            appConfig.today(),
            appConfig.today2(),
            currentTimeFlow
        )
    }

    override fun createFragment(): Fragment {
        return TodayFragment()
    }

    /**
     * Only TodayViewModel is supported; any other class throws IllegalArgumentException. Every
     * create call builds all dependencies anew.
     */
    open fun createViewModelFactory(): ViewModelProvider.Factory {
        return object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>) =
                if (modelClass == TodayViewModel::class.java) {
                    val appConfig = getAppComponent(product, AppConfigProvider::class)
                    val appDependencies = getAppComponent(product, AppDependencies::class)
                    // The session store is passed as a lambda, so appConfig.sessionStore() runs
                    // only when the view model invokes it.
                    TodayViewModel(
                        appConfig.cacheNamespace(),
                        createUserUseCase(),
                        createViewModelDeps(),
                        createPathSource(),
                        createFeatureState(),
                        createRepository(),
                        appDependencies.viewRecycler(),
                        appDependencies.layoutConfig()
                    ) { appConfig.sessionStore() } as T
                } else throw IllegalArgumentException("Unknown ViewModel $modelClass")
        }
    }

    open fun createUserUseCase() = TodayUserUseCase(
        getAppComponent(product, UserSession::class),
        createLocalStore(),
        todayImageStore,
        currentTimeFlow
    )
}
