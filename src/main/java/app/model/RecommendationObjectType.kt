package app.model

/**
 * The kind of object a recommendation points at ("a", "e", "et", ...) and its group.
 */
data class RecommendationObjectType(
    val objectType: String,
    val group: String?
)
