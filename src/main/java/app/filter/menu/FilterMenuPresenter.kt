/*
 * Adds one action bar item that starts hidden and keeps its title, icon and click action matched
 * to whether a registered filter is applied. bindFilter looks up a use case for the filter id. It
 * watches that use case's applied state on an io thread and updates the item on the main thread.
 * With no id, or no use case for it, the item is hidden and its listener removed. bindFilter may
 * be called again because it first clears the previous subscription. unbind disposes the shared
 * container, and after that any subscription added to it is disposed at once.
 */
package app.filter.menu

import android.app.Activity
import android.net.Uri
import android.view.Menu
import android.view.MenuItem
import app.filter.ScreenComponent
import app.filter.registry.FilterRegistry
import app.schedule.di.TransitionAnimations
import app.ui.style.FilterStyle
import app.util.LogUtil
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.disposables.CompositeDisposable
import android.content.Intent
import com.selbero.azimov.DualPanelActivity

/**
 * Presenter whose responsibility is to manage the presentation of a filter option in the Actionbar
 */
open class FilterMenuPresenter(menu: Menu, private val registry: FilterRegistry,
                               private val screenComponent: ScreenComponent, private val activity: Activity) {

    /**
     * Holds at most one applied-state subscription, since each bindFilter clears it before adding
     * a new one.
     */
    private val disposables = CompositeDisposable()
    private val menuItem: MenuItem?

    private val iconProvider: FilterStyle

    init {
        // Group, id and order are all 0 and the title is empty; a title is only set once a filter
        // is bound and its state arrives.
        val option = menu.add(0, 0, 0, "")
        option?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        // Stays hidden until bindFilter finds a use case for the given id.
        option?.setVisible(false)

        menuItem = option

        // The style is created once per presenter and reused for every state change.
        this.iconProvider = screenComponent.createFilterStyle(activity)
    }

    open fun bindFilter(filterId: String?) {
        // clear rather than dispose, so the container still accepts the new subscription below.
        getDisposables().clear()

        val useCase = filterId?.let { registry.getUseCase(it) }

        // a use case only exists for a non-null filter id
        if (filterId != null && useCase != null) {
            // Each emission switches the item: true gives the applied title and layered icon,
            // false the default title and base drawable.
            getDisposables().add(useCase.observeApplied()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy (onError = { e ->
                        // The item stays, so the filter screen can still be opened; it shows the default look.
                        LogUtil.logError("FilterMenuPresenter", "Cannot observe the applied filter", e)
                        getMenuItem()?.setTitle(registry.getFilter(filterId).defaultTitle)
                        getMenuItem()?.icon = getIconProvider().createBaseDrawable(activity)
                    }, onNext = { isApplied ->
                        if (isApplied) {
                            getMenuItem()?.setTitle(registry.getFilter(filterId).appliedTitle)
                            getMenuItem()?.icon = getIconProvider().createLayeredBackground(activity)
                        } else {
                            getMenuItem()?.setTitle(registry.getFilter(filterId).defaultTitle)
                            getMenuItem()?.icon = getIconProvider().createBaseDrawable(activity)
                        }
                    }))

            getMenuItem()?.setOnMenuItemClickListener(createClickListener(filterId))
            getMenuItem()?.isVisible = true
        } else {
            getMenuItem()?.setOnMenuItemClickListener(null)
            getMenuItem()?.isVisible = false
        }
    }

    protected open fun createClickListener(filterId: String): MenuItem.OnMenuItemClickListener {
        return MenuItem.OnMenuItemClickListener {
            val uri = Uri.parse(screenComponent.path).buildUpon()
                    .appendQueryParameter("filter_id", filterId)
                    .build()

            activity.startActivity(Intent(activity, DualPanelActivity::class.java).setData(uri))
            activity.overridePendingTransition(TransitionAnimations.enter, TransitionAnimations.exit)
            // Returning true marks the click as consumed.
            return@OnMenuItemClickListener true
        }
    }

    /**
     * These getters are open, and the presenter reads state only through them, so a subclass can
     * substitute the item, container or style.
     */
    protected open fun getMenuItem(): MenuItem? {
        return menuItem
    }

    protected open fun getDisposables(): CompositeDisposable {
        return disposables
    }

    protected fun getRegistry(): FilterRegistry {
        return registry
    }

    protected fun getActivity(): Activity {
        return activity
    }

    protected fun getComponent(): ScreenComponent {
        return screenComponent
    }

    protected open fun getIconProvider(): FilterStyle {
        return iconProvider
    }

    /**
     * The listener is removed before disposal; the item's visibility and last title and icon are
     * left as they were.
     */
    fun unbind() {
        getMenuItem()?.setOnMenuItemClickListener(null)
        getDisposables().dispose()
    }
}
