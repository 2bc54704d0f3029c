/*
 * Draws the theme's list divider drawable under each visible row of a RecyclerView, spanning the
 * list's width inside its horizontal padding.
 */
package app.survey

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.recyclerview.widget.RecyclerView

class ListDividerDecoration(context: Context) : RecyclerView.ItemDecoration() {
    private val attributes = intArrayOf(android.R.attr.listDivider)
    private val styledAttributes: TypedArray
    private val divider: Drawable?

    init {
        styledAttributes = context.obtainStyledAttributes(attributes)
        divider = styledAttributes.getDrawable(0)
        // Recycling right away is fine because the drawable has already been taken out of the
        // TypedArray.
        styledAttributes.recycle()
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight

        val childCount = parent.childCount
        // If the theme defines no list divider, nothing is drawn.
        if (divider != null) {
            for (i in 0 until childCount) {
                val child = parent.getChildAt(i)

                val params = child?.layoutParams as RecyclerView.LayoutParams

                // The divider starts below the child's bottom margin: a row with bottom 100 and
                // bottomMargin 8 gets a divider from y 108 down to 108 plus the drawable's
                // intrinsic height.
                val top = child.bottom + params.bottomMargin
                val bottom = top + divider.intrinsicHeight

                divider.setBounds(left, top, right, bottom)
                divider.draw(canvas)
            }
        }
    }
}
