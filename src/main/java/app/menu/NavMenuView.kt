/*
 * Sets up two RecyclerViews in the left drawer, one for the main menu and one for pinned items.
 * Each has its own MenuItemAdapter built from the component's secondary model and the theme
 * returned by createStorage. When the theme has a background drawable, it becomes the divider in
 * both lists; the pinned list also gets its own background. The setters pass the selected index
 * before the items, so the first bind already shows the selection.
 */
package app.menu

import android.app.Activity
import android.graphics.drawable.Drawable
import android.view.ViewGroup
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.drawer.MenuItem2
import app.navigation.NavigationComponent
import app.ui.MenuView
import com.selbero.azimov.model.Theme

class NavMenuView(component: NavigationComponent, activity: Activity, leftDrawer: ViewGroup) :
    MenuView {

    /**
     * findViewById is force-unwrapped, so the layout must contain both list ids or construction
     * throws.
     */
    val menuRecyclerView: RecyclerView = leftDrawer.findViewById<RecyclerView>(R.id.rv_menu_items)!!
    val pinnedRecyclerView: RecyclerView = leftDrawer.findViewById<RecyclerView>(R.id.rv_pinned_menu_items)!!

    private var menuAdapter: MenuItemAdapter
    private var pinnedAdapter: MenuItemAdapter

    init {
        val theme = component.createStorage(activity)
        this.menuAdapter = MenuItemAdapter(theme, component.secondaryModel)
        this.pinnedAdapter = MenuItemAdapter(theme, component.secondaryModel)

        menuRecyclerView.adapter = this.menuAdapter
        // recycleChildrenOnDetach returns children to the pool when the list detaches from the
        // window, which runs the adapter's onViewRecycled cleanup.
        val menuLayoutManager = LinearLayoutManager(activity)
            .also { it.recycleChildrenOnDetach = true }
        menuRecyclerView.layoutManager = menuLayoutManager

        pinnedRecyclerView.adapter = this.pinnedAdapter
        val pinnedLayoutManager = LinearLayoutManager(activity)
            .also { it.recycleChildrenOnDetach = true }
        pinnedRecyclerView.layoutManager = pinnedLayoutManager

        val drawable: Drawable? = theme.background
        if (drawable != null) {
            val divider = DividerItemDecoration(activity, menuLayoutManager.orientation)
            val dividerPinned = DividerItemDecoration(activity, pinnedLayoutManager.orientation)
            divider.setDrawable(drawable)
            dividerPinned.setDrawable(drawable)
            menuRecyclerView.addItemDecoration(divider)
            pinnedRecyclerView.addItemDecoration(dividerPinned)
        }

        pinnedRecyclerView.background = Theme.DrawableBuilder.of(activity)
            .setDefaultResource(R.color.menudrawer_pinned_background)
            .build()
    }

    fun setMenuItems(items: List<MenuItem2>, selectedPosition: Int) {
        menuAdapter.setSelectedPosition(selectedPosition)
        menuAdapter.setItems(items)
        menuRecyclerView.scrollToPosition(selectedPosition)
    }

    fun setPinnedItems(items: List<MenuItem2>, selectedPosition: Int) {
        pinnedAdapter.setSelectedPosition(selectedPosition)
        pinnedAdapter.setItems(items)
        pinnedRecyclerView.scrollToPosition(selectedPosition)
    }

    fun detach() {
    }

    /**
     * Rebinds both lists without changing their items or selection.
     */
    override fun refresh() {
        menuAdapter.notifyDataSetChanged()
        pinnedAdapter.notifyDataSetChanged()
    }
}
