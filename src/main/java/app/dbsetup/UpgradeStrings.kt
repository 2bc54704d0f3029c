/*
 * Supplies the texts for the upgrade prompt. Each property calls Settings.requireString with a
 * settings key and a StringRes value on every access.
 */
package app.dbsetup

import app.res.Settings
import app.res.StringRes

class UpgradeStrings {

    val title: String
        get() = Settings.requireString("SEMANTICS_in_event_app_upgrade_title", StringRes.upgradeTitle)

    val message: String
        get() = Settings.requireString("SEMANTICS_in_event_app_upgrade_message", StringRes.upgradeMessage)

    val openStoreLabel: String
        get() = Settings.requireString("SEMANTICS_in_event_app_upgrade_open_store", StringRes.upgradeOpenStore)

    val dismissLabel: String
        get() = Settings.requireString("SEMANTICS_in_event_app_upgrade_dimiss", StringRes.upgradeDismiss)
}
