/*
 * A ViewPager whose height is set to the tallest of its current child views.
 */
package com.pritelor.lanbemex.view.widget

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

class WrapContentHeightViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

    // Sizes the pager to exactly the height of its tallest child
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var maxHeight = 0
        var heightMeasureSpec = heightMeasureSpec
        var i = 0
        val count = if (childCount > 0) childCount else 0
        // Each child is measured with the pager's width spec and an unspecified height, so it
        // reports its natural height. Children of 120, 300 and 200 px give an exact height of 300,
        // and no children give 0.
        while (i < count) {
            val child = getChildAt(i)
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
            val h = child.measuredHeight
            if (h > maxHeight) maxHeight = h
            i++
        }
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
