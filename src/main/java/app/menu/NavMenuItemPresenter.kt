package app.menu

import app.drawer.MenuItem2
import app.drawer.NavMenuItem
import app.events2.Nav
import app.extensions.requireComponent
import app.navigation.NavigationComponent
import app.navigation.model.NavItem
import app.navigation.model.SectionKey
import app.presenter.BasePresenter
import app.util.LogUtil
import com.pritelor.core.model.Product

/**
 * nav is the entry whose row is highlighted in both the main and pinned lists.
 */
class NavMenuItemPresenter(
    private val component: NavigationComponent,
    private val nav: Nav?) : BasePresenter<NavMenuView>() {

    /**
     * Holds every subscription so that destroy() can dispose of them all together.
     */
    private val subscriptions = pt.a_2()

    override fun destroy() {
        super.destroy()
        subscriptions.e()
    }

    fun loadMenu() {
        // The stream comes from the Product's component, not from the component passed to the
        // constructor.
        val nav = Product.getInstance().requireComponent(NavigationComponent::class).navigationStream
            .a1(lt.a_2.LATEST)
            .h0 { it.groups() }
            .h()

        subscriptions.b(nav
            .H0(ou.a_2.c())
            .k0(ot.a_2.a())
            .C0(
                { menuLabelGrouped -> bindGroups(menuLabelGrouped) },
                { error -> LogUtil.logError(TAG, error.message) }
            )
        )
    }

    private fun bindGroups(
        navGroups: lt.h_2<rt.b_2<SectionKey, lt.h_2<NavItem>>>
    ) {
        // Unpinned groups go to the main list, each with a section item built from its key. A
        // missing pin value counts as unpinned.
        subscriptions.b(navGroups
            .K {
                !(favorite.N0()?.isPinned ?: false)
            }
            .t { group ->
                group.N0()?.let { key ->
                    groupToMenuItems(group)
                        .B0(component.menuItemFactory.toSectionItem(key))
                } ?: lt.h_2.H<MenuItem2>()
            }
            .K0()
            .u(ou.a_2.c())
            .m(ot.a_2.a())
            .s(
                { menuItems -> showMenuItems(menuItems) },
                { error -> LogUtil.logError(TAG, error.message) }
            )
        )
        // Pinned groups go to the separate pinned list and get no section item.
        subscriptions.b(navGroups
            .K { favorite.N0()?.isPinned ?: false }
            .t { groupToMenuItems(it) }
            .K0()
            .u(ou.a_2.c())
            .m(ot.a_2.a())
            .s(
                { menuItems -> showPinnedItems(menuItems) },
                { error -> LogUtil.logError(TAG, error.message) }
            )
        )
    }

    private fun groupToMenuItems(group: rt.b_2<SectionKey, lt.h_2<NavItem>>): lt.h_2<MenuItem2> {
        return group
            .t { items -> items }
            .h0 { item -> component.menuItemFactory.toMenuItem(item) }
    }

    /**
     * Returns -1 when no NavMenuItem matches nav, and the view uses that as the selected position.
     */
    private fun indexOfSelected(menuItems: List<MenuItem2>): Int {
        for(i in 0 until menuItems.size) {
            val menuItem = menuItems[i]
            if (menuItem is NavMenuItem && menuItem.nav == nav) {
                return i
            }
        }
        return -1
    }

    private fun showMenuItems(menuItems: List<MenuItem2>) {
        // Results that arrive while no view is attached are dropped.
        view?.setMenuItems(menuItems, indexOfSelected(menuItems))
    }

    private fun showPinnedItems(menuItems: List<MenuItem2>) {
        view?.setPinnedItems(menuItems, indexOfSelected(menuItems))
    }

    companion object {

        private const val TAG = "NavMenuItemPresenter"
    }
}
