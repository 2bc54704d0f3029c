package filterstate

import app.viewmodel.ViewState
import filterdata.FilterData

/**
 * A state of the filter screen: its data (null until loaded), and whether the screen closes.
 */
data class FilterViewState(
    val data: FilterData? = null,
    val shouldClose: Boolean = false
) : ViewState
