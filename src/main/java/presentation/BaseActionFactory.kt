package presentation

import androidx.fragment.app.Fragment
import app.push.components.ActionComponent
import menudrawer.TabViewHolder
import menudrawer.ViewHolderFactory

/**
 * An action provider: it has no screen and no path of its own.
 */
abstract class BaseActionFactory : ActionComponent {

    override val path: String = ""

    override fun createFragment(): Fragment? = null

    override val screenInfo: ViewHolderFactory = TabViewHolder.FACTORY
}
