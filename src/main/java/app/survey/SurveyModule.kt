/*
 * Registers the surveys module: its name, a version read from the string resources, the surveys
 * component as a main component, the surveys feature as a secondary one, and a handler that builds
 * a SurveySectionView for the surveys section.
 */
package app.survey

import android.content.Context
import app.components.ComponentBundle
import app.components.Module
import app.items.DetailsItem
import app.items.FragmentRefProvider
import app.resourceids.SurveysComponent
import app.resourceids.SurveysFeature
import android.database.Cursor
import com.pritelor.core.model.Product
import com.salesforce.dreamforce.R
import com.selbero.azimov.model.DataObject
import surveys.ui.SurveySectionView

/**
 * The surveys module: the survey component, the survey screen ("/surveys") and the surveys row of
 * detail screens (section type "surveys").
 */
class SurveyModule(context: Context, private val product: Product) : Module {

    override val name = "Surveys"

    override val version: String = context.getString(R.string.surveys_version)

    override val components: Array<ComponentBundle<*>> = arrayOf(
        ComponentBundle(SurveysComponent::class, SurveysComponent())
    )

    override val secondaryComponents: Array<ComponentBundle<*>> = arrayOf(
        ComponentBundle(SurveysFeature::class, SurveysFeature())
    )

    /**
     * The constructor reference must take the cursor, the fragment provider and the data object in
     * this order, which matches the map's function type.
     */
    override val cursorHandlers: Map<String, (Cursor, FragmentRefProvider, DataObject) -> DetailsItem> = mapOf(
        "surveys" to ::SurveySectionView
    )
}
