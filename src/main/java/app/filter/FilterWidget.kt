/*
 * Defines the contract between a filter widget and the screen. The widget is set up once, emits
 * selection changes and optional state changes, and takes saved state back through restoreState.
 */
package app.filter

import android.view.View
import app.strings.filters.FilterStrings
import app.ui.style.FilterStyle
import io.reactivex.Observable
import schedule.config.ScheduleConfig

interface FilterWidget {
    val view: View
    val selectionOutput: Observable<Any>
    val stateOutput: Observable<Any>?
        get() = null

    fun setup(
        key: String,
        strings: FilterStrings,
        style: FilterStyle,
        initialSelection: Any,
        metadata: Any?,
        settings: ScheduleConfig
    )

    fun restoreState(state: Any)
}
