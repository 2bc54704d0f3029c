package recommendations

/**
 * Keeps only the recommendations of the given objects (by serial number or by id).
 */
data class ObjectIdFilter(val serials: List<Int>?, val ids: List<String>?)
