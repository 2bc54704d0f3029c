/*
 * Pairs a MeetingId with a reassignable, nullable featured phrase.
 */
package catalog

import com.pritelor.core.model.MeetingId

data class FeaturedSession(
    val objectIdentifier: MeetingId,
    var featuredPhrase: String?
)
