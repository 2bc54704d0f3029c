/*
 * Builds a multi-line plain-text debug report from an AppInfo combined with current session,
 * notification, beacon and sync state. Components are fetched from the Product singleton on every
 * access, so each read reflects the live state.
 */
package com.pritelor.core.model

import com.pritelor.core.user.UserSession
import com.selbero.azimov.model.SharedPrefsStore
import app.product.core.ProductModule
import app.util.UnsyncedSessions
import app.beacon.BluetoothFeature

/**
 * This is computed on every access, with no caching.
 */
val AppInfo.buildDebugReport: String get() {
    val product = Product.getInstance()

    val sharedPrefsStore = SharedPrefsStore.getDefault()
    val userSession = product.getComponent(UserSession::class.java)
    val bluetoothFeature = product.getComponent(BluetoothFeature::class.java)
    val productModule = Product.getInstance().getComponent(ProductModule::class.java)

    val user = userSession.state
    // The notification module supplies both the token shown as Push Device Token (its title) and
    // the opt-in flag.
    val deviceRegistration = productModule.getNotificationModule()

    val externalDeviceToken = deviceRegistration.title
    val pushNotifications = deviceRegistration.isOptedIn
    val locationAlerts = bluetoothFeature.beaconManager.isBeaconsEnabled()
    // This is null when no favorites sync has been stored, and it prints as "null".
    val lastSync = sharedPrefsStore.getString("PREF_FAVORITES_SYNC_LAST_TIMESTAMP", null)

    // trimMargin drops the blank first and last lines and strips each margin up to '|'. The report
    // therefore starts with five empty lines; a null user prints "null" for both ID and roles.
    return """
        |
        |
        |
        |
        |
        |——————————————————
        |*Device Info*:
        |Brand: $deviceManufacturer
        |Device: $deviceName
        |Model: $deviceModel
        |OS Version: $osVersion
        |
        |*App Info*:
        |Package ID: $packageId
        |Product version: $productVersion
        |Application version: ${build()}
        |App code: $appCode
        |Push Device Token: ${externalDeviceToken ?: "Not set"}
        |
        |*Event Info*:
        |Environment: $appVersion
        |Event code: $eventCode
        |Schedule DB version: $scheduleDbVersion
        |Attendee DB version: $attendeeDbVersion
        |
        |*User Info*:
        |User ID: ${user?.id}
        |User roles: ${user?.items?.joinToString {it.name}}
        |Last favorite synced: $lastSync
        |Unsynced Sessions: ${UnsyncedSessions.count()}
        |Unsynced External Sessions: ${UnsyncedSessions.externalCount()}
        |Location alert enabled: $locationAlerts
        |Notification enabled: $pushNotifications
    """.trimMargin()
}
