/*
 * Declares a component provider that supplies presentation, rich push configuration and opt-in
 * store dependencies, plus two optional extras that return null unless overridden.
 */
package app.product.core

import app.push.components.PresentationModule
import app.richpush.RichPushConfig
import app.components.ComponentProvider
import optin.OptInStore
import push.tags.PushTagManager
import push.tags.PushTagService

interface ProductModule : ComponentProvider {
    val optionalExtras: PushTagManager?
        get() = null
    fun getPresentationModule(): PresentationModule
    fun getRepository(): RichPushConfig
    fun getNotificationModule(): OptInStore
    @Suppress("UNUSED")
    fun getOptionalPresentation(): PushTagService? = null
}
