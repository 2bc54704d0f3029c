/*
 * Builds and holds the sponsorship feature's dependencies for one product: a remote service, a
 * repository, a store and a local data source. The service and repository come from weakLazy
 * delegates on access. The repository pulls in the service and the store, and the service pulls in
 * the local source through getLocalSource. The open getters let subclasses supply a different
 * store or local source before those delegates run.
 */
package app.sponsorship

import app.extensions.appComponent
import app.lazy.weakLazy
import app.sponsorship.actions.SponsorshipMapping
import app.sponsorship.data.DefaultSponsorshipRepository
import app.sponsorship.data.SponsorshipRepository
import app.sponsorship.data.remote.SponsorshipRemoteServiceImpl
import app.sponsorship.data.remote.SponsorshipService
import app.sponsorship2.SponsorshipLocalDataSource
import app.sponsorship2.SponsorshipServiceUrlProvider
import app.sponsorship2.SponsorshipViewModelFactory
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Product
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

open class SponsorshipComponent(
    private val product: Product

) : SponsorshipHost {

    private val store = SponsorshipStore()

    open val sponsorshipService: SponsorshipService by weakLazy {
        SponsorshipRemoteServiceImpl(product.appComponent(AppInfoProvider::class), getLocalSource())
    }

    open val sponsorshipRepository: SponsorshipRepository by weakLazy {
        DefaultSponsorshipRepository(
            sponsorshipService,
            getStore(),
            CoroutineScope(Dispatchers.IO.plus(SupervisorJob())),
            product.getAppComponent(AppInfoProvider::class.java) as AppInfoProvider
        )
    }

    init {
        // The instance is created here but not kept
        SponsorshipMapping()
    }

    /**
     * Declared after the init block, but it is read only through getLocalSource from the service's
     * delegate, and nothing during construction triggers that.
     */
    private val localSource: SponsorshipLocalDataSource = SponsorshipServiceUrlProvider()

    open fun getStore(): SponsorshipStore { return store }
    fun getProduct() = product

    override fun createViewModelFactory(): SponsorshipViewModelFactory {
        // Reading sponsorshipRepository here is what first creates the repository and, through it,
        // the service.
        return SponsorshipViewModelFactory(this.sponsorshipRepository)
    }

    open fun getLocalSource(): SponsorshipLocalDataSource { return localSource }

    fun initialize() {
    }
}
