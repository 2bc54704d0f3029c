package app.push

import app.airship.integration.AirshipPushService
import app.airship.integration.AirshipTagManager
import app.extensions.getAppComponent2
import app.jallavel.JallaVelConfig
import app.product.core.ProductModule
import app.richpush.RichPushConfig
import com.pritelor.core.model.Product
import optin.OptInStore
import app.push.components.PresentationModule
import push.tags.PushTagManager
import push.tags.PushTagService
import reminder.ReminderComponent
import session.AppSession
import settings.SettingsPresentationModule

/**
 * This is the component registry.
 * The component registry holds lazily created references to the individual modules of the product.
 */
open class ComponentRegistry : ProductModule {

    /**
     * Each module is created on first access and then reused. Kotlin's default lazy is
     * synchronized, so concurrent callers get the same instance.
     */
    private val sessionLazy = lazy(AppSessionFactory)
    /**
     * The first access also resolves the tag service and app session lazies, because the
     * constructor reads both.
     */
    private val trackerLazy = lazy { PushTagManager(getOptionalPresentation(), eventBus = getAppSession()) }
    private val storeLazy = lazy(StoreFactory)
    /**
     * The repository is created first, since this module is built from getRepository().
     */
    private val reminderLazy = lazy { AirshipPushService(getRepository()) }
    private val settingsLazy = lazy(ProviderFactory)
    private val configLazy = lazy(ConfigFactory)

    /**
     * Nothing to set up here, because every module is created lazily on first access.
     */
    fun initialize() {
    }

    /**
     * Returns the presentation module.
     */
    override fun getPresentationModule(): PresentationModule {
        return settingsLazy.value
    }

    /**
     * Returns the push tag service.
     */
    override fun getOptionalPresentation(): PushTagService {
        return configLazy.value
    }

    /**
     * Returns the [OptInStore] that is started with the notification component.
     */
    override fun getNotificationModule(): OptInStore {
        return reminderLazy.value
    }

    /**
     * Returns the optional extras of the product.
     */
    override val optionalExtras: PushTagManager? get() {
        return trackerLazy.value
    }

    /**
     * Returns the rich push configuration.
     */
    override fun getRepository(): RichPushConfig {
        return storeLazy.value
    }

    /**
     * Returns the app session of the reminder component.
     */
    private fun getAppSession(): AppSession {
        return sessionLazy.value
    }

    /**
     * The session comes from the ReminderComponent of the current Product instance, resolved on
     * first use.
     */
    private object AppSessionFactory : () -> AppSession {

        override fun invoke(): AppSession {
            val product = Product.getInstance()
            // return app session
            return getAppComponent2(product, ReminderComponent::class)
                .getAppSession()
        }
    }

    private object StoreFactory : () -> JallaVelConfig {

        override fun invoke(): JallaVelConfig {
            return JallaVelConfig()
        }
    }

    private object ProviderFactory : () -> SettingsPresentationModule {

        override fun invoke(): SettingsPresentationModule {
            return SettingsPresentationModule()
        }
    }

    private object ConfigFactory : () -> AirshipTagManager {

        override fun invoke(): AirshipTagManager {
            return AirshipTagManager()
        }
    }
}
