/*
 * Shows a two-thumb slider for choosing a span of minutes within a day and publishes the chosen
 * span as an IntRange. setup must run first: it takes the slider bounds from sourceData, inflates
 * the layout, wires views and theme drawables, and records whether a timezone suffix is shown;
 * restoreState and thumb moves depend on the fields it sets. Each thumb change relabels the value
 * text through buildRangeText and emits a range to selectionSubject, widened to the full day when
 * a thumb rests on a slider bound.
 */
package com.pritelor.library.feature.filters.view.widget

import android.content.Context
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.format.DateFormat
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import schedule.config.ScheduleConfig
import app.filter.FilterWidget
import io.apptik.widget.MultiSlider
import java.text.SimpleDateFormat
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import kotlin.math.max
import kotlin.math.min
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import res.R
import app.strings.filters.FilterStrings
import app.ui.style.FilterStyle

open class TimeRangeFilterView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), FilterWidget {

    protected open lateinit var slider: MultiSlider
    protected open lateinit var valueText: TextView
    protected lateinit var semantics: FilterStrings
    protected open lateinit var sliderRange: IntRange
    protected open var displayTimezone: Boolean = false
    protected open lateinit var timezoneAbbreviation: String

    /**
     * A BehaviorSubject keeps the last emitted range for subscribers that join later.
     */
    protected open val selectionSubject = BehaviorSubject.create<Any>()
    override val selectionOutput: Observable<Any>
        get() = selectionSubject
    override val view: View
        get() = this

    override fun setup(
        title: String,
        semantics: FilterStrings,
        theme: FilterStyle,
        sourceData: Any,
        descriptor: Any?,
        config: ScheduleConfig
    ) {
        // When sourceData is not an IntRange, setup returns before inflating anything and the
        // lateinit fields stay unset.
        sliderRange = sourceData as? IntRange ?: return
        this.semantics = semantics
        LayoutInflater.from(context).inflate(R.layout.filter_time_range, this, true)
        slider = findViewById<MultiSlider>(R.id.ms_filter)!!
        valueText = findViewById<TextView>(R.id.tv_filter_value)!!

        val titleV = findViewById(R.id.tv_filter_title) as TextView?
        if (titleV != null){
            titleV.text = title
            titleV.setTextColor(theme.getStrokeWidth())
            titleV.setBackgroundColor(theme.getFixedHeight())
        }
        slider = findViewById<MultiSlider>(R.id.ms_filter)!!
        slider.max = sliderRange.last
        slider.min = sliderRange.first
        visibility = VISIBLE
        slider.setOnThumbValueChangeListener { multiThumb: MultiSlider, _: MultiSlider.Thumb?, _: Int, _: Int -> updateForMultiThumb(multiThumb) }
        valueText.setTextColor(theme.getPressedColor())
        slider.getThumb(0).setThumb(theme.createStateDrawable(context))
        slider.getThumb(1).setThumb(theme.createStateDrawable(context))
        slider.setTrackDrawable(theme.createGradientDrawable(context))
        slider.getThumb(1).setRange(theme.createIconDrawable(context))
        slider.getThumb(0).setRange(theme.createGradientDrawable(context))
        slider.background = null //no background
        // Both the suffix flag and the abbreviation come from the config, the abbreviation taken
        // at the current moment in its default zone so it matches today's offset.
        displayTimezone = config.isHybridTimeZoneActive
        val configTimezoneAwareNow = ZonedDateTime.now(ZoneId.of(config.defaultTimeZoneId))
        timezoneAbbreviation = formatTimezone(configTimezoneAwareNow)
    }

    override fun restoreState(newValue: Any) {
        // Clamps a saved range into sliderRange: with bounds 360..1320 and a saved 300..1000,
        // thumb 0 goes to 360 and thumb 1 to 1000; anything other than an IntRange is ignored.
        val range = newValue as? IntRange ?: return
        val rightValue = max(sliderRange.first, range.first)
        val leftValue = min(sliderRange.last, range.last)
        slider.getThumb(1).setValue(leftValue)
        slider.getThumb(0).setValue(rightValue)
        valueText.text = buildRangeText(rightValue, leftValue)
    }

    private fun updateForMultiThumb(slider: MultiSlider) {
        // Thumb 0 is treated as the start and thumb 1 as the end.
        val range = IntRange(slider.getThumb(0).getValue(), slider.getThumb(1).getValue())
        valueText.text = buildRangeText(range.first, range.last)
        // A thumb resting on the slider's bound selects the start or end of the whole day
        val activeTimeMin = if (range.first == this.slider.min) 0 else range.first
        val activeTimeMax = if (range.last == this.slider.max) MINUTES_IN_DAY else range.last
        selectionSubject.onNext(IntRange(activeTimeMin, activeTimeMax))
    }

    /**
     * Midnight of the current day in the device's default zone, fixed when the view is created;
     * formatMinutes offsets from it.
     */
    protected open val today = ZonedDateTime.now().truncatedTo(ChronoUnit.DAYS)
    protected open fun buildRangeText(rightValue: Int, leftValue: Int): Spanned {
        val rightDate = formatMinutes(rightValue)
        val leftDate = formatMinutes(leftValue)
        val dateRangeText = String.format(semantics.temporalFilterSubtitle, rightDate, leftDate)
        val builder = SpannableStringBuilder(dateRangeText)
        if (displayTimezone) {
            val suffix = String.format(semantics.temporalFilterTimezone, timezoneAbbreviation)
            builder.append(SpannableString(suffix))
        }
        val color = ContextCompat.getColor(context, R.color.filter_value_accent)
        // The accent span starts right after the first time and covers as many characters as the
        // subtitle has with empty arguments; for a subtitle of "%s – %s" that is the three
        // characters " – ".
        builder.setSpan(
            ForegroundColorSpan(color),
            rightDate.length,
            rightDate.length + String.format(semantics.temporalFilterSubtitle, "", "").length,
            0
        )
        return builder
    }

    protected open fun formatMinutes(minute: Int): String {
        // Adds the minute count to today's midnight, so 90 gives 01:30 before formatting.
        val time = today.plusMinutes(minute.toLong())
        // The pattern comes from the device's time setting, so output follows its 12- or 24-hour
        // choice.
        val sdf = DateFormat.getTimeFormat(context) as SimpleDateFormat
        val preferredPattern = sdf.toPattern()
        val timeFormatter = DateTimeFormatter.ofPattern(preferredPattern)
        return time.format(timeFormatter)
    }

    // Shortens whole-hour offsets, e.g. "GMT+05:00" becomes "GMT+5"
    private fun formatTimezone(configTimezoneAwareNow: ZonedDateTime): String {
        val timezoneFormatter = DateTimeFormatter.ofPattern("zzz")
        val formattedTimezone = configTimezoneAwareNow.format(timezoneFormatter)
        val segments = formattedTimezone.split(":")
        // Names without a colon, or with non-zero minutes, are returned unchanged.
        return if (segments.getOrNull(1) == "00") {
            segments[0].replace("+0", "+").replace("-0", "-")
        } else {
            formattedTimezone
        }
    }

    companion object {
        /**
         * Emitted as the upper end when the end thumb rests on the slider maximum; the number of
         * minutes in 24 hours.
         */
        private const val MINUTES_IN_DAY = 1440
    }
}
