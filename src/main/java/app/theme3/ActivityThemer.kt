/*
 * Applies a ThemeConfig to an activity. The theme resource is set as soon as the themer is built,
 * setTitle styles the action bar title with the theme font and accent color, and applyThemers runs
 * the action bar themer and then the status bar themer. On Android, setTheme takes effect only for
 * views inflated afterwards.
 */
package app.theme3

import android.text.Spannable
import android.text.style.ForegroundColorSpan
import androidx.appcompat.app.AppCompatActivity
import theming.Themer
import app.util.FontManager

open class ActivityThemer(
    private val activity: AppCompatActivity,
    private val theme: ThemeConfig = DefaultTheme(activity),
    private vararg val themers: Themer<AppCompatActivity, ThemeConfig> = arrayOf(
        ActionBarThemer(),
        StatusBarThemer()
    )
) {

    /**
     * Uses the default theme while the themers keep their default list.
     */
    constructor(activity: AppCompatActivity) : this(activity, DefaultTheme(activity))

    private val spannableFormatter = FontManager.getInstance(activity.applicationContext)

    //Sets the theme on the activity when the themer is created
    init {
        activity.setTheme(theme.themeResId)
    }

    fun setTitle(title: String) {
        val actionBar = activity.supportActionBar
        if (actionBar != null) {
            val titleSpannable = spannableFormatter.applyFontSpan(title, theme.columnCount)
            // The color covers the whole title, and EXCLUSIVE_INCLUSIVE extends it to text
            // appended at the end.
            titleSpannable.setSpan(
                ForegroundColorSpan(theme.accentColor),
                0,
                title.length,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )
            actionBar.title = titleSpannable
        }
    }

    fun applyThemers() {
        themers.forEach { themer -> themer.applyTheme(activity, theme) }
    }
}
