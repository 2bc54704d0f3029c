/*
 * Defines the EventType that marks meeting ids across this package.
 */
package app.meeting

import com.pritelor.core.model.EventType

val meetingType = EventType("meeting")
