/*
 * Looks up the row's subtitle view once in bindView. On each bindData call, it replaces the
 * subtitle's text and colour with the recommendation when the extra data flags it.
 */
package extradata

import android.view.View
import android.widget.TextView
import app.accessibility.AccessibilityStrings
import app.schedule.style.DayViewStyle
import com.salesforce.dreamforce.R

/**
 * Shows that the session is recommended (extra data "recommended") after its subtitle, in the
 * schedule's colour.
 */
class ThemeExtraData(
    private val theme: DayViewStyle,
    private val semantics: AccessibilityStrings
) : ExtraDataBinding {
    private var subtitle: TextView? = null

    override fun bindView(view: View) {
        subtitle = view.findViewById(R.id.tv_session_subtitle)
    }

    override fun bindData(extraData: Map<String, Any?>?) {
        // Nothing happens before bindView has found the subtitle, or when the row has no such
        // view.
        val view = subtitle ?: return
        // Only a Boolean true matches; a string "true" or a null map leaves the subtitle
        // untouched.
        if (extraData?.get("recommended") == true) {
            view.text = semantics.sessionRecommendationReason
            view.setTextColor(theme.todayTextColor)
            view.visibility = View.VISIBLE
        }
    }
}
