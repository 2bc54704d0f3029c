// Stand-in for the indoor map SDK's routing types (com.hdm_i.dm.android.routing, not served): a route
// as its parts and their points. With no indoor map data, the stand-in engine finds no route.
package com.hdm_i.dm.android.routing

class Router {
    class Point(val x: Double, val y: Double, val level: Int)
}

class Route(val parts: List<Any>) {
    class RoutePart(val routePoints: List<Router.Point>)
}

class MapRouteInfo(val route: Route, val length: Double)
