package app.registration.strings

/**
 * The registration conflict and drop/swap texts; RegistrationStrings reads them from the settings.
 */
interface RegistrationStringSource {
    fun getDropswapConfirmButton(): String
    fun getConflictMandatoryAlertMessage(): String
    fun getConflictLockAlertConfirmButton(): String
    fun getDropswapConfirmationTitle(): String
    fun getDropswapConfirmationMessage(): String
    fun getConflictLockAlertTitle(): String
    fun getConflictLockAlertMessage(): String
    fun getDropswapCancelButton(): String
}
