package storage

import app.components.Component
import formatting.RangeFormatter
import java.util.function.Supplier
import timezone.ZonedRangeHelper

/**
 * The formatters of stored dates and date ranges that the lists and details use.
 */
interface StorageComponent : Component {
    /** Turns event dates into zoned times for hybrid time zone display. */
    val zonedRangeProvider: Supplier<ZonedRangeHelper>

    /** Writes a range of zoned times. */
    val rangeFormatterProvider: Supplier<RangeFormatter>
}
