package router

/**
 * The outcome of routing a link: its status, the variables the routes set, and the result of the
 * link routed before it in the same chain (null for the first).
 */
class RouteResult(
    val status: RouteStatus,
    val variables: Map<String, Any?>,
    val previous: RouteResult? = null,
)
