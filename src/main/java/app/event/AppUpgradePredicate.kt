/*
 * Accepts an event only when its version string parses to a positive integer above minVersion, so
 * a missing or non-numeric version never passes.
 */
package app.event

import app.event.data.EventDto
import app.util.LogUtil

class AppUpgradePredicate(private val minVersion: Int) : EventPredicate {
    override fun test(eventDTO: EventDto): Boolean {

        /**
         * A missing or unparsable version counts as 0.
         */
        val version: Int = if(eventDTO.version.isNullOrEmpty()) 0 else  {
            try {
                eventDTO.version!!.toInt()
            } catch (e: NumberFormatException) {
                LogUtil.logDebugOrError("DefaultAppUpgradeUseCase", "Can't parse app version.", e)
                0
            }
        }
        // With minVersion 5, "7" passes, while "5", "abc" or null (read as 0) fail.
        return version > 0 && version > minVersion
    }

}
