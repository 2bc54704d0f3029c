/*
 * Declares the colors, color state lists, text sizes, dimensions and indicator drawable that a
 * schedule day view reads. An implementation fills them in through loadFromContext.
 */
package app.schedule.style

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable

interface DayViewStyle {
    /**
     * In DefaultDayViewStyle the color state lists and the indicator drawable stay uninitialized
     * until this runs, so reading them earlier throws.
     */
    fun loadFromContext(context: Context)

    // Colors
    val primaryColor: Int
    val monthTextColor: Int
    val headerTextColor: Int
    val todayTextColor: Int
    val dayPagerIndicatorColor: Int
    val dayPagerSelectedColor: Int
    val selectorCornerRadius: Int
    val daySelectorBackgroundColor: Int
    val daySelectorIndicatorColor: Int

    // Color state lists
    val daySelectorDayOfWeekColorStateList: ColorStateList
    val daySelectorDayOfMonthColorStateList: ColorStateList
    val dayOfMonthColors: IntArray
    val dayOfWeekColors: IntArray

    val monthTextSize: Int
    val dayOfMonthTextSize: Int
    val dayOfWeekTextSize: Int
    val dayHeaderTextSize: Int
    val monthHeaderTextSize: Int
    val dayTextSize: Int

    val headerHeight: Int
    val headerPadding: Int

    val gradientAngle: Int
    val sectionHeaderColor: Int
    val sessionThumbnailBackgroundColor: Int
    val weekHeaderColor: Int

    // Day header text color
    val dayHeaderTextColor: Int

    // Create a copy of the indicator background drawable
    fun copyDaySelectorIndicatorBackground(): Drawable?
}
