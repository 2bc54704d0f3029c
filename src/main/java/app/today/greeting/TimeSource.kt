package app.today.greeting

import java.time.ZonedDateTime
import kotlinx.coroutines.flow.Flow

/**
 * The current time, emitted again as it passes.
 */
interface TimeSource {
    fun currentTime(): Flow<ZonedDateTime>
}
