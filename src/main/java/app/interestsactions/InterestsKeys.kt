package app.interestsactions

import actions.ActionType

/**
 * The interests action: its type name, also the details style (details_display.style) of the
 * interest section and the key of the agenda category.
 */
object InterestsKeys : ActionType {
    override val name = "interests"
}
