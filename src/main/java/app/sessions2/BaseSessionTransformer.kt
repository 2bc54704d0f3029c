package app.sessions2

import java.time.ZoneId

/**
 * Base of the transformers that turn stored items into schedule items shown in one time zone.
 */
open class BaseSessionTransformer(
    protected val zoneId: ZoneId
)
