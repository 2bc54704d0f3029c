package app.text.util

/**
 * Removes the common indent and replaces all newlines with a space.
 */
fun String.stripNewlines(): String = trimIndent().replace("\n", " ")
