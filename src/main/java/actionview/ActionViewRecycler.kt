package actionview

/**
 * Keeps the action buttons of recycled rows for the rows of one page.
 */
class ActionViewRecycler {
    private val pool = mutableListOf<android.view.View>()

    fun obtain(): android.view.View? = pool.removeLastOrNull()

    fun recycle(view: android.view.View) {
        pool += view
    }
}
