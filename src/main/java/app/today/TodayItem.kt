package app.today

import java.util.Date

/**
 * A message shown on the Today screen and in the inbox.
 */
data class TodayItem(
    val title: String,
    val date: Date,
    val expiryDate: Date? = null,
    val isDeleted: Boolean = false
)
