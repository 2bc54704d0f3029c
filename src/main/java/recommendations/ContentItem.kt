package recommendations

/**
 * A recommended item, with the phrase that says why it is recommended.
 */
interface ContentItem {
    val phrase: String?
}
