/*
 * Defines the actions a filter screen can send as view intents, covering setup, per-index value or
 * state updates, clearing, reloading and dismissing.
 */
package filter.action

import app.viewmodel.ViewIntent

sealed class FilterAction : ViewIntent {
    data class Initialize(val filterId: String?) : FilterAction()
    data class Update(val index: Int, val filterValue: Any) : FilterAction()
    data class UpdateState(val index: Int, val newState: Any) : FilterAction()
    object ClearAction : FilterAction()
    object ReloadAction : FilterAction()
    object DismissAction : FilterAction()
    
    /**
     * Equality here goes by runtime class alone, so two instances of the same subclass match
     * whatever they hold.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        return true
    }
    
    override fun hashCode(): Int {
        return javaClass.hashCode()
    }
}
