package meeting

/**
 * One piece of extra data of a meeting: the value under a key, with its display texts and picture.
 * id is the meeting's original id.
 */
data class DataExtension(
    val id: String,
    val key: String,
    val value: String?,
    val title: String?,
    val subtitle: String?,
    val pictureUrl: String?
)
