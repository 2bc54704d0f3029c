package app.filter

import android.app.Activity
import android.content.Context
import android.view.Menu
import androidx.lifecycle.ViewModelProvider
import app.filter.menu.FilterMenuPresenter
import app.providers.Provider
import app.ui.style.FilterStyle

/**
 * The filter screen of the product ("/filters", with its "filter_id"): its style, its view model
 * and the menu item that opens it from a list.
 */
interface ScreenComponent : Provider {

    val viewModelFactory: ViewModelProvider.Factory

    fun createStyle(context: Context): FilterStyle

    /** The style of the filter's menu item. */
    fun createFilterStyle(context: Context): FilterStyle = createStyle(context)

    /** The filter item of a list's options menu. */
    fun createFilterPresenter(menu: Menu, activity: Activity): FilterMenuPresenter
}
