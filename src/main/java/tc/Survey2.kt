package tc

/**
 * A survey as the event database holds it: how it is linked (link type and parent), whether it is
 * active and visible, and its questions in order.
 */
data class Survey2(
    val id: String,
    val title: String?,
    val isActive: Boolean,
    val externalId: String?,
    val version: String?,
    val type: String?,
    val linkType: String?,
    val linkParent: String?,
    val isVisible: Boolean,
    val items: List<SurveyItemModel>
)
