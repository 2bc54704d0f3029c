/*
 * A sponsor entry that can appear as both a ScheduleItem and an Item, holding images, alt text,
 * colors, an optional link and an optional day.
 */
package app.sponsorship3

import agenda.Item
import app.schedule.ScheduleItem
import com.pritelor.core.model.MeetingId
import java.time.ZonedDateTime

data class SponsorshipScheduleItem(
    override val id: MeetingId,
    val images: List<Image>,
    val altText: String,
    val altTextColor: String,
    val link: String?,
    val color: String,
    override val day: ZonedDateTime?
) : ScheduleItem, Item {

    /**
     * One image, with its pixel width and height.
     */
    data class Image(
        val url: String,
        val width: Int,
        val height: Int
    )
}
