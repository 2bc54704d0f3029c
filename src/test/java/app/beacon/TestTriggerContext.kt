/*
 * Gives tests a TriggerContext whose type, active flag, current time and strength threshold are
 * set per instance, while each other member returns null, zero or false; the class is open so a
 * test can subclass it to change more.
 */
package app.beacon

import app.events2.Nav

/**
 * A beacon action for the tests: its type, state, clock and strength rule; the rest is not read.
 */
open class TestTriggerContext(
    private val type: TriggerType,
    private val active: Boolean = true,
    private val time: Long = 0L,
    private val minStrength: Int = Int.MIN_VALUE,
) : TriggerContext {
    override fun getType() = type
    override fun isActive() = active
    override fun getCurrentTime() = time
    /**
     * A strength passes when it is at or above minStrength, so the default Int.MIN_VALUE accepts
     * every Int, while a threshold of -70 accepts -65 and rejects -80.
     */
    override fun acceptsStrength(strength: Int) = strength >= minStrength
    override fun getActionId(): String? = null
    override fun getBeaconId(): String? = null
    override fun getInterval() = 0L
    override fun isTriggerable() = false
    override fun getNav(): Nav? = null
    override fun getMessage(): String? = null
    override fun getText(): String? = null
    override fun getTarget(): String? = null
    override fun getUrl(): String? = null
    override fun isBackground() = false
    override fun isFootfallTracking() = false
}
