package session

import app.bus.BusEvent
import app.events2.FavoriteChangeEvent
import bus.EventBus
import com.squareup.otto.Subscribe
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * The session's stream of app events: it hands on what the app bus posts (favorite changes) to its
 * collectors.
 */
class AppSession {

    private val events = MutableSharedFlow<BusEvent>(extraBufferCapacity = 64)

    init {
        EventBus.register(this)
    }

    fun events(): Flow<BusEvent> = events.asSharedFlow()

    fun send(event: BusEvent) {
        events.tryEmit(event)
    }

    @Subscribe
    fun onFavoriteChange(change: FavoriteChangeEvent) {
        send(BusEvent.FavoriteEvent(change))
    }
}
