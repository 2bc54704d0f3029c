package app.resourceids

import androidx.fragment.app.Fragment
import app.providers.Provider
import app.survey.SurveyFragment
import menudrawer.TabViewHolder
import menudrawer.ViewHolderFactory

/**
 * The survey screen of the product, at "/surveys" (?obj_types=<type>&id=<id> names the object whose
 * surveys it shows; the event's by default), and its texts.
 */
open class SurveysFeature : Provider {

    override val path: String = "/surveys"

    override fun createFragment(): Fragment? = SurveyFragment()

    override val screenInfo: ViewHolderFactory = TabViewHolder.FACTORY

    open fun createStrings(): SurveyStrings = SurveyStrings()
}
