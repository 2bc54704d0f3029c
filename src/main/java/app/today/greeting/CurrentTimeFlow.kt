package app.today.greeting

import android.content.Context
import java.time.ZonedDateTime
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * The device's current time in its own zone, emitted at once and then at every new minute.
 */
open class CurrentTimeFlow(private val context: Context) : TimeSource {

    override fun currentTime(): Flow<ZonedDateTime> = flow {
        while (true) {
            val now = ZonedDateTime.now()
            emit(now)
            delay((60 - now.second) * 1000L)
        }
    }
}
