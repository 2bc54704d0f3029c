package com.pritelor.library.feature.meetings.api

/**
 * A failure of the meetings feature; RemoteMeetingException is the one that the server side gives.
 */
abstract class MeetingException : Exception()
