/*
 * Lets callers get an action layout without knowing its source.
 */
package app.schedule.actions

interface LayoutConfigSource {
    fun getLayoutConfig(): ActionLayoutConfig
}
