package emptystate

import android.view.View
import com.selbero.azimov.view.emptyview.EmptyView

/**
 * Shows an empty state in an EmptyView, with an action when a listener is given.
 */
object EmptyViewBinder {
    @JvmStatic
    fun bind(state: EmptyState, listener: View.OnClickListener?, view: EmptyView) {
        val builder = EmptyView.Builder.forView(view)
            .setTitle(state.title)
            .setMessage(state.message)
        builder.build()
        if (listener != null) {
            view.setOnClickListener(listener)
        }
    }
}
