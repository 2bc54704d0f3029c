/*
 * Builds the registration objects: one shared candidate repository, the repository and resolver
 * layered on it, the controller and an optional push-tag listener. A RegistrationService provider
 * must be set once through setRegistrationServiceProvider before anything reaches the candidate
 * repository, because building that repository asks for the service. Subclasses can replace each
 * factory method.
 */
package app.registration.module

import android.content.Context
import app.components.Feature
import app.extensions.getAppComponent2
import app.extensions.getProduct
import app.pushtag.RegistrationPushTagListener
import app.product.core.ProductModule
import app.recommendation.resolver.CandidateRepository
import app.recommendation.resolver.CandidateResolver
import app.registration.EventDataSource
import app.db.query.DatabaseObservable
import app.registration.UserDataRegistrationSource
import app.events.UserSessionObservable
import app.registration.repository.RegistrationRepository
import app.registration.service.RegistrationService
import app.registration.strings.RegistrationStringSource
import app.registration.strings.RegistrationStrings
import app.registration.view.RegistrationController
import app.semantics.RegistrationSemantics
import com.pritelor.registration.feature.data.local.RegistrationTable
import com.selbero.azimov.services.AttendeeService
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import net.sqlcipher.database.SQLiteDatabase

open class RegistrationFeature(private val context: Context) : Feature {

    /**
     * Set once, and stays null until setRegistrationServiceProvider runs.
     */
    private var registrationServiceProvider: (() -> RegistrationService)? = null

    /**
     * Built on first use and then shared, so the repository, the resolver and the listener all use
     * one instance. Its scope uses a SupervisorJob, so one failed child job does not cancel the
     * others.
     */
    private val dataSource: CandidateRepository by lazy {
        CandidateRepository(this.getRegistrationService(), this.createDataSources(), CoroutineScope(Dispatchers.IO + SupervisorJob()))
    }

    /**
     * Null when the product module gives no optional presentation; in that case no listener is
     * built.
     */
    val syncManager: RegistrationPushTagListener? by lazy {
        getProduct()
            .getAppComponent2(ProductModule::class)
            .getOptionalPresentation()?.let { pushTagService ->
                RegistrationPushTagListener(this.dataSource, pushTagService)
            }
    }

    open fun getRegistrationService(): RegistrationService {
        // The provider is called on every request, so whether a new service comes back is up to
        // the provider.
        registrationServiceProvider?.let { return it() }
        throw IllegalArgumentException("A RegistrationService provider has not been setup!")
    }

    open fun createRepository(): RegistrationRepository {
        // syncEnabled is a lambda, so authentication is read each time it is called, not once
        // here. createSettings and createStrings give new objects on each call, so this repository
        // and its resolver hold separate copies.
        return RegistrationRepository(
            dataSource = this.getCandidateRepository(),
            syncEnabled = { AttendeeService.getInstance().isAuthenticated },
            dataRepository = this.createDataRepository(),
            settings = this.createSettings(),
            strings = this.createStrings()
        )
    }

    open fun createDataSources(): EventDataSource {
        // Each emitted session is migrated for RegistrationTable on the io scheduler before its
        // writable database is passed on. replay(1).refCount() shares one upstream among
        // subscribers and hands late subscribers the last database. Once all subscribers have
        // left, the upstream restarts when a new one arrives.
        val userDb: Observable<SQLiteDatabase> = UserSessionObservable()
            .observeOn(Schedulers.io())
            .map {
                it.migrate(RegistrationTable)
                it.writableDatabase
            }
            .replay(1)
            .refCount()

        val scheduleDb: Observable<SQLiteDatabase> = DatabaseObservable()
            .observeOn(Schedulers.io())
            .replay(1)
            .refCount()

        return UserDataRegistrationSource(userDb, scheduleDb)
    }

    open fun createDataRepository(): CandidateResolver {
        return CandidateResolver(
                dataSource = this.getCandidateRepository(),
                settings = this.createSettings(),
                strings = this.createStrings()
            )
    }

    open fun getCandidateRepository(): CandidateRepository {
        return this.dataSource
    }

    open fun createSettings(): RegistrationSemantics {
        return object : RegistrationSemantics {}
    }

    open fun createStrings(): RegistrationStringSource {
        return RegistrationStrings()
    }

    open fun createController(): RegistrationController {
        return RegistrationController(context, this)
    }

    override fun onCreate() {

    }

    fun setRegistrationServiceProvider(provider: () -> RegistrationService) {
        // A second call throws, so the provider cannot be swapped once it is set.
        if (this.registrationServiceProvider != null) {
            throw IllegalArgumentException("RegistrationService provider has already been set!")
        }
        this.registrationServiceProvider = provider
    }


}
