/*
 * Lists the services LanbeMex exposes as read-only properties on top of ComponentDependencies.
 * DefaultLanbeMexDependencies supplies each one lazily, so reading any of them may build its whole
 * chain of dependencies.
 */
package lanbemex

import mapping.MapRenderer
import mapping.MapSession
import app.components.ComponentDependencies
import app.location2.LocationSource
import directions.NavigationDirectionFactory
import navigation.LocationTracker
import navigation.NavigationController
import navigation.RouteController

interface LanbeMexDependencies : ComponentDependencies {
    val mapSession: MapSession
    val routeController: RouteController
    val routePlanner: LocationSource
    val venueRepository: NavigationDirectionFactory
    val mapRenderer: MapRenderer
    val locationTracker: LocationTracker
    val navigationController: NavigationController
}
