package header

/**
 * The header shown above recommendations of one type: its text, its image and whether it is hidden.
 */
data class HeaderModel(
    val text: String,
    val imageUrl: String,
    val hidden: Boolean
)
