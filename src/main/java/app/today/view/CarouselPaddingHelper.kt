package app.today.view

import android.content.Context
import androidx.recyclerview.widget.RecyclerView

/**
 * Pads the Today carousel at its start and end, so that its first and last cards line up with the greeting.
 */
class CarouselPaddingHelper(context: Context) {

    private val padding = (context.resources.displayMetrics.density * 16).toInt()

    fun attach(recyclerView: RecyclerView) {
        recyclerView.clipToPadding = false
        recyclerView.setPaddingRelative(padding, recyclerView.paddingTop, padding, recyclerView.paddingBottom)
    }
}
