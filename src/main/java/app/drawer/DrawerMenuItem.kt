/*
 * Holds one drawer link: its icon, title, navigation target, options, index and URL query
 * parameters.
 */
package app.drawer

import app.events2.Nav
import org.json.JSONObject

data class DrawerMenuItem(
    val id: Int,
    val icon: String,
    val title: String,
    val nav: Nav,
    val options: JSONObject,
    val index : Int,
    val query : Map<String, String>?
) : MenuItem2
