package maintenance

/**
 * A background job on the app's stored data (a sync or a cleanup), told by its status.
 */
interface MaintenanceTask {

    /**
     * Where the job stands: running, done, or failed with an error.
     */
    data class Status(
        val isInProgress: Boolean = false,
        val isSuccess: Boolean = false,
        val error: Throwable? = null,
    )
}
