/*
 * Sets up the product's component container by extending ProxyProduct and overriding its
 * registration hooks. Each hook calls the parent first and then adds its own components,
 * providers, modules or lazily created singletons. createServices picks the attendee service
 * implementation from the configured auth mode. The three supplier objects in this package are
 * passed as factories to the schedule, registration and meetings modules.
 */
package com.salesforce.dreamforce

import android.content.Context
import app.okta.OAuthSettingsOverride
import oauth.LinkedInOktaAttendeeApi
import app.product2.ProductComponentImpl
import app.survey.SurveyModule
import survey.ProxySurveyScreen
import app.proxy.auth.ProxyAttendeeApi
import com.pritelor.proxy.ProxyProduct
import com.selbero.azimov.services.AttendeeService
import pushtags.ServiceContainer
import app.product.core.ProductModule
import app.proxy.ProxyComponentRegistrar
import contactme.ContactMeModule
import app.recommendations2.RecommendationsModule
import app.extensions.requireComponent
import recommendations2.RecommendationsComponent
import app.reminders.ReminderModule
import search.SearchComponent
import screens.Screen
import app.ids.LinkedInComponent
import app.ids.LinkedInModule
import linkedin.login.LinkedInShareHandler
import lanbemex.LanbeMexPlugin
import lanbemex.LanbeMexRegistrar
import app.schedule.di.ScheduleComponent
import contact.request.ContactRequestModule
import app.product2.ProductComponent
import app.interests.InterestsModule
import app.meetings2.MeetingsFeature
import app.registration.module.RegistrationModule

open class ProductCustom(context: Context) : ProxyProduct(context) {

    /**
     * Calling super first keeps the parent's view-model registrations before ProductComponent and
     * ProductModule are bound to this product's implementations.
     */
    override fun registerViewModels() {
        super.registerViewModels()

        registerComponent(ProductComponent::class.java, ProductComponentImpl(this))
        registerComponent(
                ProductModule::class.java,
                ServiceContainer())
    }

    /**
     * The returned service depends only on authConfig.mode.
     */
    override fun createServices(): AttendeeService {

        // Only the exact strings "proxy" and "oauth" are matched. Any other mode, including an
        // empty or unexpected one, falls back to the handler built from LinkedInComponent through
        // requireComponent.
        return when(authConfig.mode) {
            "proxy" -> ProxyAttendeeApi()
            "oauth" -> LinkedInOktaAttendeeApi(OAuthSettingsOverride(), mContext)
            else -> LinkedInShareHandler(requireComponent(LinkedInComponent::class))
        }
    }

    /**
     * Registers ProxySurveyScreen as the Screen provider after the parent's storage registrations.
     */
    override fun registerStorage() {
        super.registerStorage()

        registerProvider(
                Screen::class.java,
                ProxySurveyScreen())

    }

    /**
     * ContactMeModule gets only the context, and the other ten modules also receive this product.
     * The schedule, registration and meetings modules additionally take a supplier object that
     * yields their category set, registration service or meeting service.
     */
    override fun registerComponents() {
        super.registerComponents()

        registerModule(ContactMeModule(mContext))

        registerModule(SurveyModule(mContext, this))

        registerModule(InterestsModule(mContext, this))

        registerModule(RecommendationsModule(mContext, this))

        registerModule(ContactRequestModule(mContext, this))

        registerModule(LinkedInModule(mContext, this))

        registerModule(LanbeMexPlugin(mContext, this))

        registerModule(ScheduleComponent(mContext, this, ProductCustomSetSupplier))

        registerModule(RegistrationModule(mContext, this, ProductCustomModuleSupplier))


        registerModule(MeetingsFeature(mContext, this, ProductCustomSettingsSupplier))

        registerModule(ReminderModule(mContext, this))

    }

    override fun registerSingletons() {
        super.registerSingletons()

        // RecommendationsComponent is registered lazily, with ProxyComponentRegistrar as its
        // source, rather than built here.
        registerLazyComponent(RecommendationsComponent::class.java, ProxyComponentRegistrar(mContext))
    }

    override fun registerEventHandlers() {
        super.registerEventHandlers()

        // SearchComponent is registered as a lazy provider backed by a LanbeMexRegistrar that
        // receives this product.
        registerLazyProvider(SearchComponent::class.java, LanbeMexRegistrar(this))

    }
}
