package recommendations

/**
 * A recommended item, with the phrase that says why it is recommended.
 */
interface ContentItem {
    val phrase: String?

    /** The serial of the recommended object. */
    val id: String

    /** Its object type code ("e", "a", "et") and the recommendation's group, if any. */
    val type: String
    val subtype: String?

    val title: String?
    val subtitle: String?
    val imageUrl: String?
}
