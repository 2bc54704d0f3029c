package router

/**
 * How a link's routing ended: handled, closed (the screen that asked should close), not handled
 * by any route, or failed with an error.
 */
sealed class RouteStatus {
    object Handled : RouteStatus()
    object Closed : RouteStatus()
    object NotHandled : RouteStatus()
    class Failed(val error: Throwable?) : RouteStatus()
}
