package screens

import androidx.fragment.app.Fragment
import app.providers.Provider
import menudrawer.TabViewHolder
import menudrawer.ViewHolderFactory
import surveys.SurveyRepository

/**
 * A feature of the product that offers the user's surveys through its repository. It has no screen
 * of its own; refresh asks it to load them again.
 */
interface Screen : Provider {

    fun getSurveyRepository(): SurveyRepository

    fun refresh()

    override fun createFragment(): Fragment? = null

    override val screenInfo: ViewHolderFactory
        get() = TabViewHolder.FACTORY
}
