package com.pritelor.library.feature.schedule.view.widget.day

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Observable
import listitems.ScheduleDay
import scheduleupdate.ScheduleEvent
import scheduleupdate.ScheduleItemRef

/**
 * The row of the event's days above the schedule's pages; its adapter is a DaySelectorAdapter.
 */
open class DaySelector @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RecyclerView(context, attrs) {

    init {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    }

    private val dayAdapter: DaySelectorAdapter?
        get() = adapter as? DaySelectorAdapter

    open fun setDays(days: List<ScheduleDay>) {
        dayAdapter?.setDays(days)
    }

    /** Selects the event's day and brings it into view. */
    open fun updateDate(event: ScheduleEvent) {
        val item = event.getItem() as? ScheduleItemRef.DayPosition ?: return
        dayAdapter?.select(item.getIndex())
        if (event.isSmooth()) {
            smoothScrollToPosition(item.getIndex())
        } else {
            scrollToPosition(item.getIndex())
        }
    }

    /** The days that the user taps. */
    open fun getItemSelectedObservable(): Observable<ScheduleItemRef.DayPosition> =
        dayAdapter?.selections() ?: Observable.empty()
}
