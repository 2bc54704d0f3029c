package viewutils

import android.view.View

/**
 * Hides the view (GONE: it takes no room).
 */
fun hide(view: View) {
    view.visibility = View.GONE
}

/**
 * Shows the view.
 */
fun show(view: View) {
    view.visibility = View.VISIBLE
}
