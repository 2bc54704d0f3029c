/*
 * Declares the factories that the meetings initializer calls to get the session list, text, action
 * and event item sources it registers with other screens.
 */
package app.meetings2

import app.components.Component
import app.sessions.EventItemsSource
import app.sessions2.SessionListSource
import app.text.TextProvider
import app.actions.ActionProvider

interface MeetingsComponent : Component {

    fun createSessionListSource(): SessionListSource

    fun createTextProvider(): TextProvider

    fun createActionProvider(): ActionProvider

    fun createEventItemsSource(): EventItemsSource
}
