/*
 * Registers the detail fragment's class under several navigation paths and builds the controllers,
 * presenters and display styles for the detail view. createPresenter returns an
 * ActionMenuController only when the view's navigation is editing, and a DetailsControllerImpl
 * otherwise. The detail binder is built lazily, and subclasses can replace it by overriding
 * getDetailBinderInstance.
 */
package detail

import androidx.fragment.app.Fragment
import binders.DetailBinderImpl
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.DetailsDisplay
import app.ui.ActionMenuController
import app.ui.DetailsControllerImpl
import app.fragments.DetailsViewFragment
import menudrawer.TabViewHolder
import menudrawer.ViewHolderFactory
import presenters.DetailPresenter
import app.events2.Nav
import app.contract.DetailsController
import app.items.FragmentRefProvider

/**
 * Detail navigator handles the navigate flow for the detail view.
 */
open class DetailNavigator : DetailNavigatorContract {
    /** The details binder */
    private val detailHolder: Lazy<DetailBinderImpl> = lazy { DetailBinderImpl() }

    /**
     * Registers the detail paths with the detail fragment
     */
    override fun registerPaths() {
        // A fragment is created only to read its class name, so every path below maps to that same
        // fragment class.
        val data = createFragment().javaClass.name
        Nav.registerPath("/agenda_item", data)
        Nav.registerPath("/meeting", data)
        Nav.registerPath("/attendee", data)
        Nav.registerPath("/event", data)
        Nav.registerPath("/index", data)
        Nav.registerPath("/venue", data)
    }

    /**
     * Creates the presenter
     */
    override fun createPresenter(view: FragmentRefProvider): DetailsController {
        // A view without navigation gets the plain details controller.
        val nav = view.navigation ?: return DetailsControllerImpl(view, this)
        if (nav.isEditing()) {
            return ActionMenuController(view, this)
        }

        val model = nav.resolveModel()
        // Either branch yields a DetailsControllerImpl over the same view and navigator.
        return if (model?.getType() == "attendee") DetailsControllerImpl(
            view,
            this
        ) else DetailsControllerImpl(view, this)
    }

    override fun createDetailPresenter(dataObject: DataObject, view: FragmentRefProvider): DetailPresenter {
        // Either branch yields a DetailPresenter over the same data object, view and navigator.
        return if (dataObject.isType("meeting")) DetailPresenter(
            dataObject,
            view,
            this
        ) else DetailPresenter(dataObject, view, this)
    }

    override fun createStyle(style: String): DetailsDisplay.DisplayStyle {
        return DetailsDisplay.DisplayStyle(style)
    }

    /**
     * Retrieves the detail binder
     */
    override fun getDetailBinder(): DetailBinder {
        // Delegates to the open hook, so an override there changes the binder every caller gets.
        return getDetailBinderInstance()
    }

    /**
     * Retrieves the detail binder
     */
    protected open fun getDetailBinderInstance(): DetailBinder {
        // The first call creates one DetailBinderImpl, and later calls return that same instance.
        return detailHolder.value
    }

    override fun createFragment(): Fragment {
        return DetailsViewFragment()
    }

    override val screenInfo: ViewHolderFactory get() {
        return TabViewHolder.FACTORY
    }

    override val path: String get() {
        return "/detail"
    }

    companion object Defaults
}
