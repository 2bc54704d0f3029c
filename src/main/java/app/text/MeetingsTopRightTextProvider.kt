/*
 * Returns the meetings top-right text from the Settings key SEMANTICS_meetings_top_right_text,
 * passing the bundled string resource as its default.
 */
package app.text

import app.meetings2.R
import app.res.Settings

class MeetingsTopRightTextProvider : TextProvider {
    override fun getTopRightText(): String {
        return Settings.requireString("SEMANTICS_meetings_top_right_text", R.string.meetings_top_right_text)
    }
}
