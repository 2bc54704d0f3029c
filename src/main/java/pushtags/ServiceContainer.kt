/*
 * Wires the push tag objects lazily. The first read of optionalExtras builds a FavoriteTagSync
 * that shares the single AirshipPushTagService returned by getOptionalPresentation, and only at
 * that point fetches the AppSession from the reminder component.
 */
package pushtags

import reminder.ReminderComponent
import app.extensions.get
import app.push.ComponentRegistry
import com.pritelor.core.model.Product
import session.AppSession
import push.tags.PushTagService

class ServiceContainer : ComponentRegistry() {

    private val eventBusLazy = lazy {
        Product.getInstance()[ReminderComponent::class].getAppSession()
    }

    private val favoriteSyncLazy = lazy {
        FavoriteTagSync(getOptionalPresentation(), eventBus = eventBus)
    }

    private val pushTagServiceLazy = lazy {
        AirshipPushTagService()
    }

    private val eventBus: AppSession
        get() = eventBusLazy.value

    override fun getOptionalPresentation(): PushTagService {
        return pushTagServiceLazy.value
    }

    override val optionalExtras: push.tags.PushTagManager get() {
        return favoriteSyncLazy.value
    }
}
