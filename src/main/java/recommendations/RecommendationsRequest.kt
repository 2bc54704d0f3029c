package recommendations

/**
 * A request for recommendations: of a source (all when null), of the filters' object types, only
 * of some objects when an id filter is given, with the user's options.
 */
class RecommendationsRequest(
    val source: String?,
    val filters: List<TagFilter>,
    val idFilter: ObjectIdFilter?,
    val includeFillers: Boolean,
    val options: RequestOptions?
) {
    constructor(source: String?, filters: List<TagFilter>, options: RequestOptions?) :
        this(source, filters, null, false, options)

    constructor(source: String?, filters: List<TagFilter>, idFilter: ObjectIdFilter?, includeFillers: Boolean) :
        this(source, filters, idFilter, includeFillers, null)
}
