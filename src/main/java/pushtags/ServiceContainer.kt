package pushtags

import app.components.ReminderComponent
import app.extensions.get
import app.push.ComponentRegistry
import com.pritelor.core.model.Product
import eventbus.EventBus
import push.tags.PushTagService

class ServiceContainer : ComponentRegistry() {

    /**
     * The event bus is looked up on first use, not when the container is built.
     */
    private val eventBusLazy = lazy {
        Product.getInstance()[ReminderComponent::class].getEventBus()
    }

    /**
     * The favorite sync is built on the first getPushTagManager call and shares the same push tag
     * service instance.
     */
    private val favoriteSyncLazy = lazy {
        FavoriteTagSync(getPushTagService(), eventBus = eventBus)
    }

    private val pushTagServiceLazy = lazy {
        AirshipPushTagService()
    }

    private val eventBus: EventBus
        get() = eventBusLazy.value

    override fun getPushTagService(): PushTagService {
        return pushTagServiceLazy.value
    }

    override fun getPushTagManager(): push.tags.PushTagManager {
        return favoriteSyncLazy.value
    }
}
