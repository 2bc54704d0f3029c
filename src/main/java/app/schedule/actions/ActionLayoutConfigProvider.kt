/*
 * Builds the action bar layout from a JSON string in the schedule config by matching each listed
 * name to a known action type. getLayoutConfig indexes the available types by name on every call
 * and parses the JSON. It then passes each array to parseActions with its own cap: one primary,
 * three secondary.
 */
package app.schedule.actions

import actions.ActionType
import org.json.JSONException
import org.json.JSONObject
import schedule.config.ScheduleConfig

internal class ActionLayoutConfigProvider(
    private val scheduleConfig: ScheduleConfig,
    private val allActionTypeProvider: () -> Set<ActionType>,
) : LayoutConfigSource {

    override  fun getLayoutConfig(): ActionLayoutConfig {
        val allActionTypes = allActionTypeProvider()
        // If two types share a name, associateBy keeps the last one.
        val actionTypesByName = allActionTypes.associateBy { it.name }

        val jObj = try {
            JSONObject(scheduleConfig.actionBarLayout)
        } catch (e: JSONException) {
            // The fallback has no primary action and one secondary name, "interests", which stays
            // only if a type with that name exists.
            JSONObject(
                mapOf(
                    "primary" to emptyList<String>(),
                    "secondary" to listOf<String>("interests")
                )
            )
        }

        return ActionLayoutConfig(
            primaryActions = parseActions(jObj, "primary", 1, actionTypesByName),
            secondaryActions = parseActions(jObj, "secondary", 3, actionTypesByName),
        )
    }

    private companion object {
        fun parseActions(
            jObj: JSONObject,
            key: String,
            maxCount: Int,
            actionTypesByName: Map<String, ActionType>,
        ): Set<ActionType> {
            // A missing key or a non-array value gives an empty set for that group only; the other
            // group still parses.
            val jarr = try {
                jObj.getJSONArray(key)
            } catch (e: JSONException) {
                return emptySet()
            }

            // Non-string entries and unknown names are dropped before the cap, and duplicates are
            // removed after it. So ["a","a","b"] with cap 3 takes [a,a,b] and yields {a,b}, and an
            // order-preserving set keeps the array order.
            return (0..<jarr.length())
                .mapNotNull {
                    (try {
                        jarr.getString(it)
                    } catch (e: JSONException) {
                        null
                    })?.let(actionTypesByName::get)
                }
                .take(maxCount)
                .toSet()
        }
    }
}
