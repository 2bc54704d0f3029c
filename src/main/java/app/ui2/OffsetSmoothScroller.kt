/*
 * Smooth-scrolls a RecyclerView to a target position, but first jumps near the target when it is
 * far away, so the animated part covers at most maxDistance items. Every scroll step gets the same
 * fixed duration, and a non-zero fixedSize replaces the snap preference.
 */
package app.ui2

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.LinearSmoothScroller
import kotlin.math.sign

open class OffsetSmoothScroller(
    context: Context,
    protected open val fixedSize: Int = 0,
    position: Int = 0,
    protected open val maxDistance: Int = 8,
    protected open val defaultDuration: Int = 200
) : LinearSmoothScroller(context) {

    protected open var reset = false
    protected open var lastOffset: Int= 0
    init {
        this.targetPosition = position
        reset = true
    }


    /**
     * Zero keeps the inherited snap choice; any other fixedSize is returned as the preference
     * itself.
     */
    override fun getVerticalSnapPreference(): Int {
        return if (fixedSize == 0) super.getVerticalSnapPreference() else fixedSize
    }

    override fun updateActionForInterimTarget(action: RecyclerView.SmoothScroller.Action?) {

        // On the first step, jump to within maxDistance of the target so the smooth scroll stays short
        if(reset) {
            reset = false
            (layoutManager as? LinearLayoutManager)?.let { lastOffset = it.findFirstVisibleItemPosition() }
            // Example: first visible item 0, target 50, maxDistance 8 gives an offset of 50, so it
            // jumps to 42 and scrolls smoothly from there; a target of 3 seen from 50 jumps to 11.
            // With no LinearLayoutManager, lastOffset keeps its earlier value.
            val offset = targetPosition - lastOffset
            if (Math.abs(targetPosition - lastOffset) > maxDistance) {
                action?.jumpTo(targetPosition - offset.sign * maxDistance)
                return
            }
        }
        super.updateActionForInterimTarget(action)

    }

    override fun onStop() {
        (layoutManager as? LinearLayoutManager)?.let { lastOffset = it.findFirstVisibleItemPosition() }
        super.onStop()


    }

    /**
     * Because dx is ignored, each step lasts defaultDuration milliseconds however far it moves.
     */
    override fun calculateTimeForScrolling(dx: Int): Int {
        return defaultDuration
    }

    override fun getHorizontalSnapPreference(): Int {
        return if (fixedSize == 0) super.getHorizontalSnapPreference() else fixedSize
    }
}
