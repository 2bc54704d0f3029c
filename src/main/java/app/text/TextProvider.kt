package app.text

/**
 * Texts that a feature shows on its list items.
 */
interface TextProvider {
    fun getTopRightText(): String
}
