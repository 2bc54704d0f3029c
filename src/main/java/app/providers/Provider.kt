package app.providers

import androidx.fragment.app.Fragment
import app.components.Component
import menudrawer.ViewHolderFactory

/**
 * A screen of the product: the path it opens at, the fragment that shows it (null for a provider
 * with no screen) and the views it has in the navigation. The product registers each provider on
 * every start, after resetting it.
 */
interface Provider : Component {
    val path: String

    fun createFragment(): Fragment?

    val screenInfo: ViewHolderFactory
}
