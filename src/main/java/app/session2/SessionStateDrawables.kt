package app.session2

import app.core.ListItemData
import com.selbero.azimov.model.Event
import java.util.Calendar
import java.util.Date

internal open class SessionStateDrawables(
    private val theme: SessionStateIcons,
    private val config: SessionConfig,
    private val calendar: () -> Calendar = Calendar::getInstance
) {
    /**
     * Returns an empty ListItemData, with no badge, when the event or either of its dates is null.
     */
    open fun stateDrawableFor(s: Event?): ListItemData {
        val listItemData = ListItemData()

        //If session start or end is null then the session is invalid
        val startDate: Date = s?.startDate ?: return listItemData
        val endDate: Date = s?.stopDate ?: return listItemData

        //Calculate the start and end times with offsets applied
        val startTimeWithOffset = calendar()
        startTimeWithOffset.time = startDate
        startTimeWithOffset.add(Calendar.SECOND, config.sessionStartOffset)

        val endTimeWithOffset = calendar()
        endTimeWithOffset.time = endDate
        endTimeWithOffset.add(Calendar.SECOND, config.sessionEndOffset)

        val startTimeWithCap = calendar()
        startTimeWithCap.time = startDate
        startTimeWithCap.add(Calendar.SECOND, -config.startingSoonSeconds)

        // A badge is shown only while now is before start minus startingSoonSeconds. With a 10:00
        // start and 900 s, that means until 09:45. With zero offsets, the start check is already
        // covered by this one.
        val dateNow = Date(calendar().timeInMillis)

        //Check that the session is not in the past and is not starting within the configured starting-soon window
        if (endTimeWithOffset.time.compareTo(dateNow) > 0 && startTimeWithOffset.time.compareTo(dateNow) >= 0
            && startTimeWithCap.time.compareTo(dateNow) > 0
        ) {
            // Only 1 and 2 map to a badge. Any other value leaves it null.
            listItemData.badgeDrawable = when (s?.getUri()) {
                1 -> theme.registeredDrawable
                2 -> theme.waitlistedDrawable
                else -> null
            }
        }

        return listItemData
    }

    companion object
}
