package app.push.components

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.events2.Nav
import app.inbox.presentation.RichPushInboxViewModel
import com.pritelor.core.model.Product
import menudrawer.TabViewHolder
import menudrawer.ViewHolderFactory

/**
 * The push inbox at "/richpush", the path that inbox links open: it shows the inbox screen that
 * the app routes at "/inbox" (no screen while none is routed there).
 */
class ProductPushComponent(private val product: Product) : PresentationComponent {

    override val path: String = "/richpush"

    override fun createFragment(): Fragment? = Nav.forPath("/inbox")?.createFragment()

    override val screenInfo: ViewHolderFactory = TabViewHolder.FACTORY

    override val viewModelFactory: ViewModelProvider.Factory = RichPushInboxViewModel.Factory()
}
