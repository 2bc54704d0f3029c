/*
 * Supplies registration texts, one lock flag and an error-message map as default interface
 * getters, so implementers inherit every value. Each getter reads Settings by key on every access,
 * and the text getters pass a bundled string resource as the fallback. Nothing is cached.
 */
package app.semantics

import app.R
import app.res.Settings

interface RegistrationSemantics {
    val addSuccessMessage: String
        get() = Settings.requireString(
            "SEMANTICS_registration_add_success_message",
            R.string.semantics_registration_add_success_message_default
        )

    val removeSuccessMessage: String
        get() = Settings.requireString(
            "SEMANTICS_registration_remove_success_message",
            R.string.semantics_registration_remove_success_message_default
        )

    val addWaitlistMessage: String
        get() = Settings.requireString(
            "SEMANTICS_registration_add_waitlist_message",
            R.string.semantics_registration_add_waitlist_message_default
        )

    val addWaitlistedMessage: String
        get() = Settings.requireString(
            "SEMANTICS_registration_add_waitlisted_message",
            R.string.semantics_registration_add_waitlisted_message_default
        )

    /**
     * Unlike the text getters, this reads a boolean key and passes false as its fallback.
     */
    val isLocalRegistrationConflictLock: Boolean
        get() = Settings.getBoolean(
            "CONFIG_local_registration_conflict_lock",
            false
        )

    val dropSwapSuccessMessage: String
        get() = Settings.requireString(
            "SEMANTICS_registration_drop_swap_success_message",
            R.string.semantics_registration_drop_swap_success_message_default
        )

    /**
     * Rebuilt from the JSON object on each access, keeping only entries with a non-empty value;
     * for example {"E1":"Full","E2":""} yields a map holding only E1 = Full.
     */
    val errorMessageMapping: Map<String, String>
        get() {
            val json =
                Settings.getJSONObject("SEMANTICS_registration_error_message_mapping")
            // LinkedHashMap keeps the entries in the order the JSON keys are iterated.
            val map = LinkedHashMap<String, String>()

            val keys = json.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                if (key == null) {
                    continue
                }
                // optString gives the empty fallback when the key has no value, and the check
                // below then drops it, so callers see such keys as absent from the map.
                val value = json.optString(key, "")
                if (value.isEmpty()) {
                    continue
                }
                map[key] = value
            }
            // Callers get a fresh map each time, so changing it does not affect later reads.
            return map
        }

    val mandatoryMessage: String
        get() = Settings.requireString(
            "SEMANTICS_registration_mandatory_message",
            R.string.semantics_registration_mandatory_message_default
        )

    val invitedMessage: String
        get() = Settings.requireString(
            "SEMANTICS_registration_invited",
            R.string.semantics_registration_invited_default
        )

    val loadingMessage: String
        get() = Settings.requireString(
            "SEMANTICS_registration_loading",
            R.string.semantics_registration_loading_default
        )

    val mandatoryLabel: String

        get() = Settings.requireString(
            "SEMANTICS_registration_mandatory",
            R.string.semantics_registration_mandatory_default
        )

    /**
     * Text for a failed registration; its default resource name drops the _message suffix used by
     * the Settings key.
     */
    val failureMessage: String
        get() = Settings.requireString(
            "SEMANTICS_registration_failure_message",
            R.string.semantics_registration_failure_default
        )

    val registerLabel: String
        get() = Settings.requireString(
            "SEMANTICS_registration_register",
            R.string.semantics_registration_register_default
        )

    val unregisterLabel: String
        get() = Settings.requireString(
            "SEMANTICS_registration_unregister",
            R.string.semantics_registration_unregister_default
        )

    val waitListAvailableMessage: String
        get() = Settings.requireString(
            "SEMANTICS_registration_wait_list_available",
            R.string.semantics_registration_wait_list_available_default
        )

    /**
     * Like the other texts, this is read on every access, so a Settings change shows up on the
     * next read.
     */
    val waitListedMessage: String
        get() = Settings.requireString(
            "SEMANTICS_registration_wait_listed",
            R.string.semantics_registration_wait_listed_default
        )
}
