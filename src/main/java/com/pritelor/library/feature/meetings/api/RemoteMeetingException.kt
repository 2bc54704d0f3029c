/*
 * MeetingException subtype that carries an optional message and cause as data fields.
 */
package com.pritelor.library.feature.meetings.api

data class RemoteMeetingException(
    override val message: String? = null,
    override val cause: Throwable? = null
) : MeetingException()
