/*
 * Forwards a status refresh request to the session status repository.
 */
package app.product2

import sessionstatus.data.SessionStatusRepository

class SessionStatusUpdater(
    private val sessionStatusRepository: SessionStatusRepository
) {
    fun updateSessionStatus() {
        sessionStatusRepository.updateSessionStatuses()
    }
}
