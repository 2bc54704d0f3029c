package ads

import actions.ActionType

/**
 * The kinds of actions on an item that the action registry and the analytics name; REMINDER is a session's reminder, REGISTRATION its registration.
 */
enum class AdvertisingBannerObject : ActionType {
    REMINDER,
    REGISTRATION,
}
