package lanbemex

import androidx.fragment.app.Fragment
import com.pritelor.core.model.Product
import com.selbero.azimov.Controller
import menudrawer.TabViewHolder
import menudrawer.ViewHolderFactory
import metrics.MetricsComponent

/**
 * The indoor map component: its settings and its services, built on first use. It has no screen
 * of its own; its directions lead to the venue map ("/map").
 */
class SqlColumns(private val product: Product) : LanbeMexComponent {

    override val name = "LanbeMex"

    override val config: LanbeMexConfig = LanbeMexDefaultConfig()

    override val dependencies: LanbeMexDependencies by lazy {
        DefaultLanbeMexDependencies(config, product.getComponent(MetricsComponent::class.java).analyticsTrackUseCase)
    }

    override val versionName: String
        get() = Controller.getAppContext().getString(R.string.lanbemex_version)

    override val description = "/map"

    override val path: String = ""

    override fun createFragment(): Fragment? = null

    override val screenInfo: ViewHolderFactory = TabViewHolder.FACTORY
}
