/*
 * Turns the navigation stream into two menu lists and pushes them to the view. loadMenu subscribes
 * to the latest navigation groups and skips repeats. For each grouping, bindGroups starts two
 * subscriptions over the same groups: unpinned sections become a section entry followed by their
 * items, while pinned sections contribute only their items. Each list is collected whole and
 * handed to the view together with the index of the item whose nav matches this presenter's nav.
 * All subscriptions share one CompositeDisposable, which is cleared on destroy.
 */
package app.menu

import app.drawer.MenuItem2
import app.drawer.DrawerMenuItem
import app.events2.Nav
import app.extensions.requireComponent
import app.navigation.NavigationComponent
import app.drawerdata.DrawerItemData
import app.drawerdata.DrawerSectionData
import app.presenter.BasePresenter
import app.util.LogUtil
import com.pritelor.core.model.Product
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.flowables.GroupedFlowable
import io.reactivex.schedulers.Schedulers

class NavMenuItemPresenter(
    private val component: NavigationComponent,
    private val nav: Nav?) : BasePresenter<NavMenuView>() {

    private val subscriptions = CompositeDisposable()

    override fun onDestroy() {
        super.onDestroy()
        subscriptions.clear()
    }

    fun loadMenu() {
        // LATEST backpressure keeps only the newest navigation value when the consumer lags. This
        // local shadows the nav property, which indexOfSelected still reads.
        val nav = Product.getInstance().requireComponent(NavigationComponent::class).navigationStream
            .toFlowable(BackpressureStrategy.LATEST)
            .map { it.groups() }
            .distinctUntilChanged()

        subscriptions.add(nav
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { menuLabelGrouped -> bindGroups(menuLabelGrouped) },
                { error -> LogUtil.logError(TAG, error.message) }
            )
        )
    }

    private fun bindGroups(
        navGroups: Flowable<GroupedFlowable<DrawerSectionData, Flowable<DrawerItemData>>>
    ) {
        subscriptions.add(navGroups
            .filter {
                // A group with a null key counts as unpinned here, but then yields nothing in
                // concatMap.
                !(it.key?.pinned ?: false)
            }
            .concatMap { group ->
                group.key?.let { key ->
                    groupToMenuItems(group)
                        .startWith(component.primaryModel.toMenuSection(key))
                } ?: Flowable.empty<MenuItem2>()
            }
            .toList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { menuItems -> showMenuItems(menuItems) },
                { error -> LogUtil.logError(TAG, error.message) }
            )
        )
        // Pinned groups get no section entry, unlike the list above.
        subscriptions.add(navGroups
            .filter { it.key?.pinned ?: false }
            .concatMap { groupToMenuItems(it) }
            .toList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { menuItems -> showPinnedItems(menuItems) },
                { error -> LogUtil.logError(TAG, error.message) }
            )
        )
    }

    private fun groupToMenuItems(group: GroupedFlowable<DrawerSectionData, Flowable<DrawerItemData>>): Flowable<MenuItem2> {
        return group
            .concatMap { items -> items }
            .map { item -> component.primaryModel.toMenuItem(item) }
    }

    /**
     * Returns -1 when no DrawerMenuItem matches nav, and the view uses that as the selected position.
     */
    private fun indexOfSelected(menuItems: List<MenuItem2>): Int {
        // Example: for [section, item A, item B] where B's nav equals nav, the result is 2.
        // Section entries count toward the index, but only DrawerMenuItem entries are compared.
        for(i in 0 until menuItems.size) {
            val menuItem = menuItems[i]
            if (menuItem is DrawerMenuItem && menuItem.nav == nav) {
                return i
            }
        }
        return -1
    }

    private fun showMenuItems(menuItems: List<MenuItem2>) {
        view?.setMenuItems(menuItems, indexOfSelected(menuItems))
    }

    private fun showPinnedItems(menuItems: List<MenuItem2>) {
        view?.setPinnedItems(menuItems, indexOfSelected(menuItems))
    }

    companion object {

        private const val TAG = "NavMenuItemPresenter"
    }
}
