package com.pritelor.core.model

import app.components.ComponentInitializer
import app.settings.CrashManager

/**
 * Initializes the app info provider and keeps the crash manager's copy of the app info current.
 */
class CrashReportingComponent(private val crashManager: CrashManager) : ComponentInitializer<AppInfoProvider>() {

    override fun initialize(component: AppInfoProvider) {
        // Subscribed first, so the info published while initializing is recorded too.
        component.observeInfo().subscribe { info -> record(info) }
        component.initialize()
    }

    private fun record(info: AppInfo) {
        crashManager.put("app_code", info.appCode)
        crashManager.put("event_code", info.eventCode)
        crashManager.put("app_version", info.appVersion)
        crashManager.put("product_version", info.productVersion)
        crashManager.put("schedule_db_version", info.scheduleDbVersion.toString())
        crashManager.put("attendee_db_version", info.attendeeDbVersion)
    }
}
