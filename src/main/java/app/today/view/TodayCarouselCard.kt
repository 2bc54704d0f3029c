package app.today.view

/**
 * A card of the Today header's carousel: a header, a text and an action that opens a screen by its path.
 */
data class TodayCarouselCard(
    val header: String,
    val body: String,
    val actionText: String,
    val path: String,
) : AdvertisingBannerObject {

    companion object {
        const val LOGIN_PATH = "/login"
        const val SCHEDULE_PATH = "/events"
    }
}
