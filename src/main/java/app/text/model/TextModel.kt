package app.text.model

/**
 * A model that Glide loads by URL: the URL that fits a given width, and the other URLs to try.
 */
interface TextModel {
    fun text(width: Int): String

    fun lines(width: Int): List<String>
}
