// Stand-in for the indoor navigation engine's navigation model (an engine that no file holds): the
// places a navigation goes to and from, and its state. With no indoor map data, no place has a location.
package navigation

import android.location.Location

enum class NavigationState { PLANNING, NAVIGATE, CANCEL }

data class NavigationPlace(
    val name: String? = null,
    val serial: String? = null,
    val isCurrentLocation: Boolean = false,
    val location: Location? = null
)

data class NavigationViewModel(
    val to: NavigationPlace? = null,
    val from: NavigationPlace? = null,
    val state: NavigationState,
    val step: Int = 0,
    val shouldDrawRoute: Boolean = false
) {
    /** The same navigation goes between the same places. */
    fun isSameNavigation(other: NavigationViewModel?): Boolean =
        other != null && to == other.to && from == other.from
}
