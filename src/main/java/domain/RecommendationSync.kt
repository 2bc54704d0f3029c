package domain

/**
 * One configured recommendations sync: the source to ask and the object type and subtype to ask it for.
 */
data class RecommendationSync(val source: String, val type: String, val subtype: String)
