/*
 * Builds one button inside a BottomBarView from a BarItemBuilder. The builder collects label,
 * icon, tint, tag and click handler through chained setters, and build() passes itself to the
 * private constructor, which reads those values back through the getters. The constructor requires
 * a bar to be set, inflates the item layout and resolves the tint. It then binds icon and label
 * and appends the view to the bar with an equal-weight layout, making the bar visible. If the
 * layout lacks an icon or label view, this is logged and that part is skipped. After construction,
 * setLabel is the only public way to change the item.
 */
package com.selbero.azimov.model

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.res.ColorResIds
import app.res.DimenIds
import app.res.IntegerRes
import app.res.LayoutIds
import app.res.ResourceIds
import app.util.LogUtil
import app.util.ViewUtil
import com.selbero.azimov.view.BottomBarView

/**
 * The [BottomBarView] item
 */
open class BottomBarItem private constructor(
        builder: BarItemBuilder
) {

    private val iconView: ImageView?
    private val labelView: TextView?
    private val tintColor: Int
    private val itemView: View

    init {
        // checkNotNull throws IllegalStateException with this message when setBarView was never
        // called with a non-null bar, so the bar must be set before build().
        val view = checkNotNull(
                builder.getBarView()
        ) { "BarItemBuilder was not attached to a BottomBarView" }
        // Inflated with the bar as parent only for layout params and not attached yet; addToBar
        // attaches it as the last step of init.
        itemView = inflateItemView(view)
        // An explicit builder tint wins; otherwise the default color resource is resolved through
        // the bar's context. The same color later tints both the icon and the label.
        tintColor = builder.getTint()
                ?: Theme.ColorBuilder.of(
                        view.context
                ).setDefaultResource(ColorResIds.bottom_bar_item_tint).resolveRequiredColor()
        // May be null when the layout has no view with this id; setIcon then leaves the icon
        // alone.
        iconView = itemView.findViewById(ResourceIds.bottom_bar_item_icon)
        if (iconView == null) {
            LogUtil.logTrace(
                    "BarItem",
                    "ImageView missing from bottom bar view"
            )
        }
        labelView = itemView.findViewById(ResourceIds.bottom_bar_item_label)
        if (labelView == null) {
            LogUtil.logTrace(
                    "BarItem",
                    "TextView missing from bottom bar view"
            )
        }
        // These calls must follow the assignments above because setIcon and setLabel read
        // tintColor, iconView and labelView.
        setTag(
                builder.getTag()
        )
        setIcon(
                builder.getIcon(),
                builder.isEnabled()
        )
        setLabel(
                builder.getLabel(),
                builder.isShowLabel()
        )
        // The label is the content description even when the label view is hidden, so the item
        // still has a spoken name.
        itemView.contentDescription = builder.getLabel()
        itemView.setOnClickListener(
                builder.getClickListener()
        )
        // Done last so the view is fully bound before it appears in the bar.
        addToBar(view)
    }

    /**
     * Add this item to the parent view
     */
    private fun addToBar(view: BottomBarView) {
        // Zero width with weight 1 splits the bar width equally, so four items each take a
        // quarter.
        val params = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
        view.addButton(itemView, params)
        view.visibility = View.VISIBLE
    }

    /**
     * Inflate the item view
     */
    private fun inflateItemView(view: BottomBarView): View = LayoutInflater.from(view.context).inflate(LayoutIds.bottom_bar_item, view, false)

    /**
     * Set the icon view
     */
    private fun setIcon(icon: Drawable?, enabled: Boolean) {
        // A null icon or a missing ImageView leaves the icon view as inflated.
        if (icon != null && iconView != null) {
            if (!enabled) {
                iconView.visibility = View.GONE
                return
            }
            // mutate() keeps the tint from reaching other drawables that share the same state.
            val tinted = icon.mutate()
            ViewUtil.tintDrawable(tinted, tintColor)
            iconView.setImageDrawable(icon)
            iconView.visibility = View.VISIBLE
        }
    }

    /**
     * Set the tag object on the view
     */
    private fun setTag(tag: Any?) {
        itemView.tag = tag
    }

    /**
     * Set the label view
     */
    fun setLabel(label: CharSequence, showLabel: Boolean) {
        // An empty label or a missing TextView changes nothing; a hidden label is set to GONE
        // before any text or style is applied.
        if (labelView != null && label.isNotEmpty()) {
            if (!showLabel) {
                labelView.visibility = View.GONE
                return
            }
            labelView.setTextColor(tintColor)
            // Text size and style come from the theme keys and fall back to the given resources.
            labelView.textSize = Theme.getDimenWithDefault("bottombar_textSize", DimenIds.bottom_bar_text_size)
            labelView.setTypeface(
                    null,
                    Theme.getIntWithDefault("bottombar_textStyle", IntegerRes.bottom_bar_text_style)
            )
            labelView.text = label
        }
    }

    companion object BarItemCompanion

    /**
     * Builds a bottom bar item
     */
    open class BarItemBuilder(private val label: CharSequence, private val icon: Drawable?) {
        private var barView: BottomBarView? = null
        private var tag: Any? = null
        private var tint: Int? = null
        private var clickListener: View.OnClickListener? = null
        /**
         * Follows from whether an icon was given, and the builder has no setter to change it.
         */
        private var enabled: Boolean = icon != null
        private var showLabel: Boolean = true

        /**
         * Hide the text label
         */
        fun hideLabel(): BarItemBuilder {
            showLabel = false
            return this
        }

        /**
         * Set the item click listener
         */
        open fun setClickListener(clickListener: View.OnClickListener?): BarItemBuilder {
            this.clickListener = clickListener
            return this
        }

        /**
         * Set the item click action
         */
        open fun setClickAction(action: Runnable?): BarItemBuilder {
            // A null action clears any listener set earlier; otherwise the action is wrapped so
            // that a click runs it.
            clickListener = if (action == null) null else View.OnClickListener {
                action.run()
            }
            return this
        }

        /**
         * Set the tint color
         */
        fun setTint(tint: Int?): BarItemBuilder {
            this.tint = tint
            return this
        }

        /**
         * Set the item tag
         */
        open fun setTag(tag: Any?): BarItemBuilder {
            this.tag = tag
            return this
        }

        /**
         * Set the parent bar view
         */
        open fun setBarView(barView: BottomBarView?): BarItemBuilder {
            this.barView = barView
            return this
        }

        /**
         * Build a new bottom bar item from the builder
         */
        open fun build(): BottomBarItem {
            // The constructor does all view work, so the bar must be set before this call.
            return BottomBarItem(this)
        }

        /**
         * Get the parent bar view
         */
        fun getBarView(): BottomBarView? {
            return barView
        }

        /**
         * Get the icon
         */
        fun getIcon(): Drawable? {
            return icon
        }

        /**
         * Get the click listener
         */
        fun getClickListener(): View.OnClickListener? {
            return clickListener
        }

        /**
         * Get the label
         */
        fun getLabel(): CharSequence {
            return label
        }

        /**
         * Is this item enabled
         */
        fun isEnabled(): Boolean {
            return enabled
        }

        /**
         * Is the label shown
         */
        fun isShowLabel(): Boolean {
            return showLabel
        }

        /**
         * Get the item tag
         */
        fun getTag(): Any? {
            return tag
        }

        /**
         * Get the item tint
         */
        fun getTint(): Int? {
            return tint
        }

    }
}
