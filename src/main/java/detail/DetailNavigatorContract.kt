package detail

import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.DetailsDisplay
import navigation.Navigable
import presenters.DetailPresenter
import app.contract.DetailsController
import app.items.FragmentRefProvider

/**
 * Contract for creating new DetailNavigators.
 */
interface DetailNavigatorContract: Navigable {
    /**
     * Retrieves the detail binder
     */
    fun getDetailBinder(): DetailBinder

    /**
     * Creates a presenter for the specified view
     */
    fun createPresenter(view: FragmentRefProvider): DetailsController

    /**
     * Creates a presenter for the specified data type
     */
    fun createDetailPresenter(dataObject: DataObject, view: FragmentRefProvider): DetailPresenter

    /**
     * Creates a display styles
     */
    fun createStyle(style: String): DetailsDisplay.DisplayStyle
}
