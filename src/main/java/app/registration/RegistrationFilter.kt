package app.registration

import ads.AdvertisingBannerObject
import app.actionfilters.ActionFilter

/**
 * The registration category of the agenda: the sessions that a registration action marks (their
 * "REGISTRATION" extra data).
 */
object RegistrationFilter : ActionFilter(AdvertisingBannerObject.REGISTRATION, { true })
