/*
 * Describes rich push display settings along with the titles shown for empty and error states.
 */
package app.richpush

interface RichPushConfig {

    val iconName: String?

    val scale: Float

    val isCompact: Boolean

    val isVisible: Boolean

    val timeoutMillis: Long

    val richPushEmptyTitle: String

    val richPushDetailErrorTitle: String

    val richPushErrorTitle: String

    val richPushDetailErrorSubtitle: String

}
