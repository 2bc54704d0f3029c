/*
 * Supplies the texts for the registration conflict alerts and the drop/swap confirmation dialog.
 * Each getter passes Settings.requireString a named key together with a bundled string resource.
 * The drop/swap keys start with SEMANTICS_registration_, while the conflict keys start with
 * SEMANTIC_local_registration_, so each key must be copied exactly as written when adding or
 * renaming one.
 */
package app.registration.strings

import l8.R
import app.res.Settings

/**
 * Provides the registration conflict and drop/swap strings.
 */
class RegistrationStrings : RegistrationStringSource {

    override fun getDropswapConfirmButton(): String {
        return Settings.requireString("SEMANTICS_registration_dropswap_confirmation_confirm_button",
                R.string.local_registration_dropswap_confirmation_confirm_button)
    }

    override fun getConflictMandatoryAlertMessage(): String {
        return Settings.requireString("SEMANTIC_local_registration_conflict_mandatory_alert_message",
                R.string.local_registration_conflict_mandatory_alert_message)
    }

    /**
     * Unlike the other getters, this one pairs its key with the general ok string rather than a
     * registration-specific resource.
     */
    override fun getConflictLockAlertConfirmButton(): String {
        return Settings.requireString("SEMANTIC_local_registration_conflict_lock_alert_confirm_button",
                R.string.ok)
    }

    override fun getDropswapConfirmationTitle(): String {
        return Settings.requireString("SEMANTICS_registration_dropswap_confirmation_title",
                R.string.local_registration_dropswap_confirmation_title)
    }

    override fun getDropswapConfirmationMessage(): String {
        return Settings.requireString("SEMANTICS_registration_dropswap_confirmation_message",
                R.string.local_registration_dropswap_confirmation_message)
    }

    override fun getConflictLockAlertTitle(): String {
        return Settings.requireString("SEMANTIC_local_registration_conflict_lock_alert_title",
                R.string.local_registration_conflict_lock_alert_title)
    }

    override fun getConflictLockAlertMessage(): String {
        return Settings.requireString("SEMANTIC_local_registration_conflict_lock_alert_message",
                R.string.local_registration_conflict_lock_alert_message)
    }

    override fun getDropswapCancelButton(): String {
        return Settings.requireString("SEMANTICS_registration_dropswap_confirmation_cancel_button",
                R.string.local_registration_dropswap_confirmation_cancel_button)
    }
}
