/*
 * Converts between the JSON string sent by the service or kept in preferences and lists of
 * sponsorship items. toJson writes the same keys that fromJson reads, so a stored list can be read
 * back.
 */
package app.sponsorship.actions

import app.sponsorship3.SponsorshipScheduleItem
import com.pritelor.core.model.EventType
import com.pritelor.core.model.MeetingId
import org.json.JSONArray
import org.json.JSONObject
import java.time.ZonedDateTime

/**
 * Maps the sponsorship service's JSON to the schedule's sponsorship items, and back:
 * {"sponsorships": [{"id", "day" (ISO date-time), "images": [{"url", "width", "height"}], "alt_text",
 * "alt_text_color", "link", "color"}]}.
 */
class SponsorshipMapping {

    fun fromJson(json: String?): List<SponsorshipScheduleItem> {
        // A null or blank string, or one without a sponsorships array, yields an empty list. Text
        // that is not valid JSON still throws from the JSONObject constructor.
        val sponsorships = json?.takeIf { it.isNotBlank() }?.let { JSONObject(it).optJSONArray("sponsorships") } ?: return emptyList()
        return (0 until sponsorships.length()).map { index ->
            val sponsorship = sponsorships.getJSONObject(index)
            // A sponsorship with no images gets an empty image list. Each image must have a url,
            // while a missing width or height becomes 0 through optInt.
            val images = sponsorship.optJSONArray("images") ?: JSONArray()
            // optString returns an empty string for a missing key, so takeIf turns an absent link
            // or day into null. A day that is not a zoned ISO date-time throws from
            // ZonedDateTime.parse.
            SponsorshipScheduleItem(
                id = MeetingId(EventType("sponsorship"), sponsorship.getString("id")),
                images = (0 until images.length()).map {
                    val image = images.getJSONObject(it)
                    SponsorshipScheduleItem.Image(image.getString("url"), image.optInt("width"), image.optInt("height"))
                },
                altText = sponsorship.optString("alt_text"),
                altTextColor = sponsorship.optString("alt_text_color"),
                link = sponsorship.optString("link").takeIf { it.isNotEmpty() },
                color = sponsorship.optString("color"),
                day = sponsorship.optString("day").takeIf { it.isNotEmpty() }?.let(ZonedDateTime::parse)
            )
        }
    }

    fun toJson(sponsorships: List<SponsorshipScheduleItem>): String {
        val array = JSONArray()
        sponsorships.forEach { sponsorship ->
            val images = JSONArray()
            sponsorship.images.forEach {
                images.put(JSONObject().put("url", it.url).put("width", it.width).put("height", it.height))
            }
            // In org.json, putting a null value removes the key. A null link or day is therefore
            // left out of the output and comes back as null from fromJson.
            array.put(
                JSONObject()
                    .put("id", sponsorship.id.id)
                    .put("day", sponsorship.day?.toString())
                    .put("images", images)
                    .put("alt_text", sponsorship.altText)
                    .put("alt_text_color", sponsorship.altTextColor)
                    .put("link", sponsorship.link)
                    .put("color", sponsorship.color)
            )
        }
        return JSONObject().put("sponsorships", array).toString()
    }
}
