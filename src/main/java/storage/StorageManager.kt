package storage

import formatting.RangeFormatter
import java.util.function.Supplier
import timezone.ZonedRangeHelper

/**
 * The storage component that the core module registers.
 */
open class StorageManager : StorageComponent {
    override val zonedRangeProvider: Supplier<ZonedRangeHelper> = Supplier { ZonedRangeHelper() }

    override val rangeFormatterProvider: Supplier<RangeFormatter> = Supplier { RangeFormatter() }
}
