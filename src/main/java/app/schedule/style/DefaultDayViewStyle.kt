/*
 * Loads the day view's theme values in one pass through loadFromContext. Until that call, every
 * property holds zero, an empty array or no value. Most values come straight from Theme.getColor
 * by resource id. A subset goes through resolveColor, which tries a theme color named after the
 * resource, then a shared override color, then the id's own color. The same call builds the
 * indicator drawable and two color state lists from values set earlier in it, so the order of
 * assignments matters.
 */
package app.schedule.style

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import app.schedule.di.DayViewDefaults
import app.schedule.di.ResourceIds
import app.schedule.di.ScheduleStates
import com.selbero.azimov.model.Theme

open class DefaultDayViewStyle : DayViewStyle {
    override var primaryColor: Int = 0
    protected open var dayPagerPadding: Int = 0
    protected open var dayPagerInnerPadding: Int = 0
    open var secondaryColor: Int = 0
    protected open var daySelectorHeight: Int = 0
    override var dayHeaderTextColor: Int = 0
    override var monthTextColor: Int = 0
    override var headerTextColor: Int = 0
    override var todayTextColor: Int = 0
    override var dayPagerIndicatorColor: Int = 0
    override var dayPagerSelectedColor: Int = 0
    override var selectorCornerRadius: Int = 0
    /**
     * Read outside this class only through copyDaySelectorIndicatorBackground, so views never
     * share this instance's state.
     */
    protected open lateinit var daySelectorIndicatorBackgroundLocal: Drawable

    override lateinit var daySelectorDayOfWeekColorStateList: ColorStateList
    override lateinit var daySelectorDayOfMonthColorStateList: ColorStateList
    /**
     * Empty until loaded; loadFromContext then stores two entries in each.
     */
    override var dayOfMonthColors: IntArray = IntArray(0)
    override var dayOfWeekColors: IntArray = IntArray(0)

    override var monthTextSize: Int = 0
    override var dayOfMonthTextSize: Int = 0
    override var dayOfWeekTextSize: Int = 0
    override var dayHeaderTextSize: Int = 0
    override var monthHeaderTextSize: Int = 0

    override var headerHeight: Int = 0
    override var headerPadding: Int = 0
    override var gradientAngle: Int = 0
    override var sectionHeaderColor: Int = 0
    override var weekHeaderColor: Int = 0
    override var sessionThumbnailBackgroundColor: Int = 0
    override var dayTextSize: Int = 0
    override var daySelectorIndicatorColor: Int = 0

    override var daySelectorBackgroundColor: Int = 0

    /**
     * With default null the chain is just the named color, else the color of id. With a non-null
     * default, the id's own color is never reached.
     */
    protected open fun resolveColor(context: Context, id: Int, default: Int?): Int {
        return Theme.getColorByName(context, Theme.getResourceName(id), false)
            ?: default ?: Theme.getColor(context, id)
    }

    /**
     * Builds the copy from the drawable's constant state and returns null if the drawable reports
     * none. It throws if called before loadFromContext.
     */
    override fun copyDaySelectorIndicatorBackground(): Drawable? =
        daySelectorIndicatorBackgroundLocal.constantState?.newDrawable()

    override fun loadFromContext(context: Context) {
        // Either may be null when the theme lacks that named color; resolveColor then falls
        // through to the resource id.
        val altColor = Theme.getColorByName(context, "schedule_v2_primary_color", false)
        val altSecondaryColor =
            Theme.getColorByName(context, "schedule_v2_secondary_color", false)

        primaryColor = Theme.getColor(context, ResourceIds.primaryColor)
        dayPagerPadding = resolveColor(context, ResourceIds.dayPagerPadding, altSecondaryColor)
        dayPagerInnerPadding = Theme.getColor(context, ResourceIds.dayPagerInnerPadding)
        secondaryColor = resolveColor(context, ResourceIds.secondaryColor, altSecondaryColor)
        daySelectorHeight = Theme.getColor(context, ResourceIds.daySelectorHeight)
        dayHeaderTextColor = Theme.getColor(context, ResourceIds.dayHeaderTextColor)
        monthTextColor = resolveColor(context, ResourceIds.monthTextColor, altSecondaryColor)
        headerTextColor = Theme.getColor(context, ResourceIds.headerTextColor)
        todayTextColor = resolveColor(context, ResourceIds.todayTextColor, altSecondaryColor)
        dayPagerIndicatorColor = Theme.getColor(context, ResourceIds.dayPagerIndicatorColor)
        dayPagerSelectedColor = Theme.getColor(context, ResourceIds.dayPagerSelectedColor)
        selectorCornerRadius = resolveColor(context, ResourceIds.selectorCornerRadius, altColor)

        // Selected-state indicator, tinted with the secondary color when the drawable exists
        val baseDrawable = Theme.getDrawable("schedule_v2_day_pager_selected", true)?.apply {
            // The tint uses secondaryColor, so this must come after it is assigned above.
            setTint(secondaryColor)
        } ?: ColorDrawable(Color.TRANSPARENT)
        // Only the selected state is registered, so in any other state the StateListDrawable
        // matches no entry and draws nothing.
        daySelectorIndicatorBackgroundLocal = StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_selected), baseDrawable)
        }

        // ColorStateList takes the first row whose states match. A view that is both selected and
        // disabled gets secondaryColor from row one, and a highlighted, enabled, unselected day
        // gets secondaryColor from row three before the enabled row applies. Reordering rows
        // changes these results.
        daySelectorDayOfWeekColorStateList = ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_selected),
                intArrayOf(-android.R.attr.state_enabled),
                intArrayOf(ScheduleStates.highlightedState),
                intArrayOf(android.R.attr.state_enabled)
            ), intArrayOf(
                secondaryColor,
                dayPagerInnerPadding,
                secondaryColor,
                dayPagerPadding
            )
        )

        // Same state order as the day-of-week list; only the selected color differs.
        daySelectorDayOfMonthColorStateList = ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_selected),
                intArrayOf(-android.R.attr.state_enabled),
                intArrayOf(ScheduleStates.highlightedState),
                intArrayOf(android.R.attr.state_enabled)
            ), intArrayOf(
                daySelectorHeight,
                dayPagerInnerPadding,
                secondaryColor,
                dayPagerPadding
            )
        )

        // Each entry is resolved with altColor, not altSecondaryColor, as its fallback.
        dayOfMonthColors = intArrayOf(
            resolveColor(context, ResourceIds.dayOfMonthColorFirst, altColor),
            resolveColor(context, ResourceIds.dayOfMonthColorSecond, altColor)
        )

        dayOfWeekColors =
            intArrayOf(
                resolveColor(context, ResourceIds.dayOfWeekColorFirst, altColor),
                resolveColor(context, ResourceIds.dayOfWeekColorSecond, altColor)
            )

        // These two sizes use the secondary override as their fallback; the other sizes below are
        // read directly by resource id.
        dayHeaderTextSize = resolveColor(context, ResourceIds.dayHeaderTextSize, altSecondaryColor)
        dayOfMonthTextSize = resolveColor(context, ResourceIds.dayOfMonthTextSize, altSecondaryColor)
        monthHeaderTextSize = Theme.getColor(context, ResourceIds.monthHeaderTextSize)
        dayTextSize = Theme.getColor(context, ResourceIds.dayTextSize)
        monthTextSize = Theme.getColor(context, ResourceIds.monthTextSize)
        dayOfWeekTextSize = Theme.getColor(context, ResourceIds.dayOfWeekTextSize)

        headerPadding = Theme.getColor(context, ResourceIds.headerPadding)
        headerHeight = Theme.getColor(context, ResourceIds.headerHeight)
        gradientAngle = Theme.getIntValue(
            "schedule_v2_section_header_bg_color_gradient_angle",
            DayViewDefaults.gradientAngle
        )
        sectionHeaderColor = Theme.getColor(context, ResourceIds.sectionHeaderColor)
        // These two come from integer resources keyed by DayViewDefaults rather than from theme
        // colors.
        daySelectorIndicatorColor = Theme.getIntegerResource(DayViewDefaults.daySelectorIndicatorColor)
        weekHeaderColor =
            Theme.getIntegerResource(DayViewDefaults.weekHeaderColor)
        daySelectorBackgroundColor = Theme.getColor(context, ResourceIds.daySelectorBackgroundColor)
        // Looked up by name only, with no resource id to fall back on.
        sessionThumbnailBackgroundColor =
            Theme.getColorByName(context, "schedule_v2_session_thumbnail_bg_color", true)
    }
}
