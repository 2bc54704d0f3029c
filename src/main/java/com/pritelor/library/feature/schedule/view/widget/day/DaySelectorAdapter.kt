/*
 * Renders a horizontal list of day cells as TextViews, tracking one selected index and an optional
 * today date. A tap selects the cell and emits a DayPosition with that day's date and index on a
 * PublishSubject, so only observers subscribed at tap time receive it. Each change to days,
 * selection or today rebinds every cell through notifyDataSetChanged.
 */
package com.pritelor.library.feature.schedule.view.widget.day

import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.schedule.style.DayViewStyle
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import listitems.ScheduleDay
import schedule.config.ScheduleConfig
import scheduleupdate.ScheduleItemRef
import java.time.ZonedDateTime

/**
 * The days of the day selector: one cell a day, the selected one marked, today in bold.
 */
open class DaySelectorAdapter(
    private val style: DayViewStyle,
    private val config: ScheduleConfig
) : RecyclerView.Adapter<DaySelectorAdapter.DayViewHolder>() {

    private var days: List<ScheduleDay> = emptyList()
    /**
     * -1 means no selection; getSelectedDay then yields null through getOrNull.
     */
    private var selected = -1
    private var today: ZonedDateTime? = null
    private val selections = PublishSubject.create<ScheduleItemRef.DayPosition>()

    open fun setDays(days: List<ScheduleDay>) {
        this.days = days
        // A selection past the end of a shorter list is cleared. An index still in range is kept
        // even if it now points at a different day.
        if (selected >= days.size) {
            selected = -1
        }
        notifyDataSetChanged()
    }

    open fun select(index: Int) {
        selected = index
        notifyDataSetChanged()
    }

    /** The selected day, or null when none is. */
    open fun getSelectedDay(): ScheduleDay? = days.getOrNull(selected)

    /** Marks the day that is today (in the schedule's time zone). */
    open fun setToday(today: ZonedDateTime) {
        this.today = today
        notifyDataSetChanged()
    }

    /** The days the user taps. */
    open fun selections(): Observable<ScheduleItemRef.DayPosition> = selections

    /**
     * Compares calendar dates after converting the day into the schedule config's time zone, while
     * today is compared in its own zone. With no today set, no cell is bold.
     */
    private fun isToday(day: ScheduleDay): Boolean =
        today?.toLocalDate() == day.date.withZoneSameInstant(config.timeZone).toLocalDate()

    override fun getItemCount(): Int = days.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayViewHolder {
        val view = TextView(parent.context)
        view.gravity = Gravity.CENTER
        // Converts 12 dp to pixels by screen density; for example, density 2 gives 24 px.
        val padding = (12 * parent.resources.displayMetrics.density).toInt()
        view.setPadding(padding, padding, padding, padding)
        // A non-positive style size keeps the TextView's default size; a positive one is applied
        // as pixels.
        if (style.dayTextSize > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.dayTextSize.toFloat())
        }
        return DayViewHolder(view)
    }

    override fun onBindViewHolder(holder: DayViewHolder, position: Int) {
        val day = days[position]
        val view = holder.itemView as TextView
        view.text = day.label
        view.isSelected = position == selected
        // The selected cell takes the today text colour and the indicator background; all others
        // use the month colour and the selector background.
        view.setTextColor(if (position == selected) style.todayTextColor else style.monthTextColor)
        view.setBackgroundColor(if (position == selected) style.daySelectorIndicatorColor else style.daySelectorBackgroundColor)
        view.setTypeface(null, if (isToday(day)) Typeface.BOLD else Typeface.NORMAL)
        view.setOnClickListener {
            // Reads the holder's position at tap time, not the bound position, so a cell that
            // moved after binding reports where it is now. NO_POSITION, which occurs while a cell
            // is being removed, is ignored.
            val index = holder.bindingAdapterPosition
            if (index != RecyclerView.NO_POSITION) {
                select(index)
                selections.onNext(ScheduleItemRef.DayPosition(days[index].date, index))
            }
        }
    }

    class DayViewHolder(view: TextView) : RecyclerView.ViewHolder(view)
}
