package app.linkedin.model

/**
 * A list as LinkedIn sends it: the values and their total count.
 */
data class ValueList<T>(val values: List<T> = emptyList(), val total: Int = values.size) : Iterable<T> {
    override fun iterator(): Iterator<T> = values.iterator()
}
