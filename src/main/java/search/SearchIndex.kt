package search

import androidx.fragment.app.Fragment
import menudrawer.TabViewHolder
import menudrawer.ViewHolderFactory

/**
 * The search index that search plugins register with; it has no screen or path of its own (the
 * search screen is routed at "/search").
 */
open class SearchIndex : SearchComponent {

    override val path: String = ""

    override val searchRegistry = SearchRegistry()

    override fun createFragment(): Fragment? = null

    override val screenInfo: ViewHolderFactory = TabViewHolder.FACTORY
}
