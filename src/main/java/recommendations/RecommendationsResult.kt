package recommendations

/**
 * The recommendations of a request, whether the "on now" choice is on, and whether the bar that
 * switches it shows (some are on now).
 */
class RecommendationsResult(
    val items: List<ContentItem>,
    val isFiltersEnabled: Boolean,
    val isBottomBarVisible: Boolean
)
