package recommendations

/**
 * Asks for the recommendations of one object type ("e", "a", "et") and, when given, one subtype.
 */
data class TagFilter @JvmOverloads constructor(val type: String, val subtype: String? = null)
