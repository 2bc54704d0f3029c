package app.modules

import actions.ActionType

/**
 * The type of a feature module, known by its name; a feature's actions are of its type.
 */
interface FeatureType : ActionType {
    override val name: String
}
