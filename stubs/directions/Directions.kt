// Stand-in for the indoor navigation engine's directions (an engine that no file holds): the text,
// icon and distance of a route part. Its routes carry no turns, so every part reads as walking on.
package directions

import com.hdm_i.dm.android.routing.Route
import lanbemex.LanbeMexConfig
import kotlin.math.roundToInt

interface NavigationDirectionFactory {
    fun getInstruction(part: Route.RoutePart): String

    fun getIconResource(part: Route.RoutePart): Int

    fun formatDistance(meters: Double): String
}

class DefaultNavigationDirectionFactory(private val config: LanbeMexConfig) : NavigationDirectionFactory {

    override fun getInstruction(part: Route.RoutePart): String = config.walkStraightText

    override fun getIconResource(part: Route.RoutePart): Int = android.R.drawable.ic_menu_directions

    override fun formatDistance(meters: Double): String =
        if (config.isMetricSystem) "${meters.roundToInt()} m" else "${(meters * 3.28084).roundToInt()} ft"
}
