/*
 * Slides a fixed-width child container in from the end edge over a full-size scrim whose colour
 * tracks how far the container is open. Programmatic changes go through setDrawerState, which
 * makes sure a layout has happened and then lets animateDrawer move the container's x and fade the
 * scrim together, applying the final visibility only when the slide ends. Touches inside the
 * container go to a ViewDragHelper: its callback keeps the drag between openX and closedX,
 * recolours the scrim as it moves, and settles to one edge on release, with computeScroll driving
 * the settling. openX and closedX are recomputed on every layout and direction change, so both
 * paths rely on a finished layout.
 */
package com.pritelor.core.view

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.customview.widget.ViewDragHelper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.selbero.azimov.R
import kotlin.math.abs
import app.util.AndroidUtils

/**
 * Interactive end drawer
 */
class LegacyEndDrawer @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    enum class DrawerState {
        Open,
        Close,
        Toggle;
    }

    /**
     * These are in parent coordinates and stay zero until the first layout. For example, in LTR
     * with a 1080 px parent and a 720 px container, closedX is 1080 and openX is 360; in RTL they
     * are -720 and 0.
     */
    private var drawerWidth: Int = 0
    private var closedX: Int = 0
    private var openX: Int = 0

    private val scrimColorStart = context.getColor(R.color.end_drawer_scrim_start)
    private val scrimColorEnd = context.getColor(R.color.end_drawer_scrim_end)
    private val colorEvaluator = ArgbEvaluator()

    private val drawerContainer = FrameLayout(context).apply {
        this.id = R.id.end_drawer_container
        layoutParams = LayoutParams(AndroidUtils.dpToPx(240), LayoutParams.MATCH_PARENT).also {
            it.gravity = Gravity.END
        }
    }

    private val dragHelper = ViewDragHelper.create(this, 1f, DragCallback())

    init {
        addView(drawerContainer)
        setOnClickListener { setDrawerState(DrawerState.Close) }
    }

    /**
     * Showing slides from closedX to openX while the scrim goes from the start colour to the end
     * colour, and hiding does the reverse. The view is forced VISIBLE for the whole run so a
     * closing slide can be seen; GONE is applied only in the end action.
     */
    private fun animateDrawer(targetVisibility: Int) {
        val backgroundColorEnter: Int
        val backgroundColorExit: Int
        val enterPosition: Int
        val exitPosition: Int
        if (targetVisibility == View.VISIBLE) {
            backgroundColorEnter = scrimColorStart
            backgroundColorExit = scrimColorEnd
            enterPosition = closedX
            exitPosition = openX
        } else {
            backgroundColorEnter = scrimColorEnd
            backgroundColorExit = scrimColorStart
            enterPosition = openX
            exitPosition = closedX
        }

        // reset state
        drawerContainer.x = enterPosition.toFloat()
        setBackgroundColor(backgroundColorEnter)
        visibility = View.VISIBLE

        // animate color
        ValueAnimator.ofObject(colorEvaluator, backgroundColorEnter, backgroundColorExit).apply {
            duration = 300L
            addUpdateListener { valueAnimator ->
                setBackgroundColor(valueAnimator.animatedValue as Int)
            }
        }.start()

        // animate position
        drawerContainer.animate().x(exitPosition.toFloat()).setDuration(300L).withEndAction {
            visibility = targetVisibility
        }.start()
    }

    private inner class DragCallback : ViewDragHelper.Callback() {

        private val evaluator = ArgbEvaluator()

        override fun tryCaptureView(view: View, pointerId: Int): Boolean {
            return view === drawerContainer
        }

        /**
         * The range is [openX, closedX] in LTR and [closedX, openX] in RTL. For example, with
         * 360/1080, a left of 200 becomes 360 and a left of 1200 becomes 1080.
         */
        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
            return if (layoutDirection == LAYOUT_DIRECTION_RTL) {
                left.coerceAtMost(openX).coerceAtLeast(closedX)
            } else {
                left.coerceAtLeast(openX).coerceAtMost(closedX)
            }
        }

        /**
         * Returning the current top pins the container vertically.
         */
        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
            return child.top
        }

        override fun onViewCaptured(capturedChild: View, activePointerId: Int) {
        }

        /**
         * The fraction is 0 when open and 1 when closed, so with 360/1080 a left of 720 gives 0.5,
         * midway between the end and start colours. Reaching closedX hides the whole layout. If
         * openX equals closedX, the clamp forces left to closedX, so that branch is taken and the
         * division is never reached.
         */
        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
            if (changedView != drawerContainer) return

            when (left) {
                closedX -> {
                    drawerContainer.x = closedX.toFloat()
                    visibility = View.GONE
                }
                in minOf(openX, closedX)..maxOf(openX, closedX) -> {
                    setBackgroundColor(
                        evaluator.evaluate(
                            (left - openX).toFloat() / (closedX - openX), scrimColorEnd, scrimColorStart
                        ) as Int
                    )
                }
            }
        }

        override fun getViewHorizontalDragRange(child: View): Int {
            return if (child === drawerContainer) child.measuredWidth else 0
        }

        /**
         * Speed wins first: towardClosed is positive when moving toward closedX in either
         * direction, and any speed beyond 400 px/s picks that edge. Otherwise the distance from
         * openX decides; with openX 360, width 720 and a left of 800, the distance is 440, which
         * is more than 360, so it closes.
         */
        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            if (releasedChild != drawerContainer) return

            val currentX = drawerContainer.left

            // If we are in one of the two states, do nothing.
            if (currentX == closedX || currentX == openX) return

            // Otherwise, we are not in one of the two states.
            val towardClosed = if (closedX > openX) xvel else -xvel
            val nextX = when {
                towardClosed > 400 -> closedX
                towardClosed < -400 -> openX
                abs(currentX - openX) > drawerWidth / 2 -> closedX
                else -> openX
            }

            // Settling continues frame by frame in computeScroll.
            if (dragHelper.settleCapturedViewAt(nextX, releasedChild.top)) {
                postInvalidateOnAnimation()
            }
        }
    }

    private fun updateLayoutPositions() {
        drawerWidth = drawerContainer.measuredWidth
        if (layoutDirection == LAYOUT_DIRECTION_RTL) {
            closedX = -drawerWidth
            openX = 0
        } else {
            closedX = measuredWidth
            openX = closedX - drawerWidth
        }
    }

    /**
     * Only the horizontal position is tested, against the container's on-screen span; raw
     * coordinates avoid depending on this view's own offset. The left edge pixel itself counts as
     * outside.
     */
    private fun isTouchInsideDrawer(event: MotionEvent): Boolean =
        IntArray(2).run {
            drawerContainer.getLocationOnScreen(this)
            val drawerLeftX = this[0]
            val drawerRightX = drawerLeftX + drawerContainer.measuredWidth
            val touchX = event.rawX.toInt()

            return drawerLeftX + 1 <= touchX && drawerRightX > touchX
        }

    override fun computeScroll() {
        super.computeScroll()
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation()
        }
    }

    /**
     * Toggle reads this layout's visibility. A request that matches the current state does
     * nothing.
     */
    fun setDrawerState(request: DrawerState) {
        val targetState = when (request) {
            DrawerState.Close -> View.GONE
            DrawerState.Open -> View.VISIBLE
            DrawerState.Toggle -> if (visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }

        if (visibility == targetState) return

        // While gone, layout hasn't happened yet, size cannot be obtained. Ensure it's rendered.
        if (visibility == View.GONE) {
            // INVISIBLE allows measuring and layout without drawing, so the posted animation runs
            // after onLayout has refreshed openX and closedX.
            visibility = View.INVISIBLE
            post {
                animateDrawer(targetState)
            }
        } else {
            animateDrawer(targetState)
        }
    }

    /**
     * The fragment goes into the container by its id under TAG; commit() is asynchronous.
     */
    fun setContentFragment(fragmentManager: FragmentManager, content: Fragment) {
        fragmentManager.beginTransaction().apply {
            replace(drawerContainer.id, content, TAG)
        }.commit()
    }

    /**
     * Touches outside the container fall through to the default handling, so the click listener
     * set in init closes the drawer.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (isTouchInsideDrawer(event)) {
            dragHelper.processTouchEvent(event)
            true
        } else {
            super.onTouchEvent(event)
        }
    }

    /**
     * Only gestures that start over the container can be taken from its children for dragging.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return isTouchInsideDrawer(event) && dragHelper.shouldInterceptTouchEvent(event)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        updateLayoutPositions()
    }

    override fun onRtlPropertiesChanged(layoutDirection: Int) {
        super.onRtlPropertiesChanged(layoutDirection)
        updateLayoutPositions()
    }

    companion object {
        const val TAG = "LegacyEndDrawer.TAG"
    }
}
