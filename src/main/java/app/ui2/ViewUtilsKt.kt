package app.ui2

import android.view.View

/**
 * GONE also frees the view's layout space, while makeInvisible keeps it.
 */
fun View.hide(){
    visibility = View.GONE
}

fun View.makeInvisible(){
    visibility = View.INVISIBLE
}

fun View.show(){
    visibility = View.VISIBLE
}

/**
 * Gives the drawable a one-pixel-wide stroke of the colour.
 */
fun android.graphics.drawable.GradientDrawable.applyStrokeColor(color: Int) {
    setStroke(1, color)
}
