/*
 * Factory handed to MeetingsFeature, and each call builds a new ProxyMeetingRepository as the
 * MeetingService.
 */
package com.salesforce.dreamforce

import meetings.ProxyMeetingRepository
import meeting.MeetingService

internal object ProductCustomSettingsSupplier : () -> MeetingService {
    override fun invoke(): MeetingService = ProxyMeetingRepository()
}
