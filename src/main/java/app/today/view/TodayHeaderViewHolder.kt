/*
 * Binds a header card: a greeting whose top padding follows the window insets, a horizontal
 * carousel of banner cards, and a background image. The constructor wires the carousel once
 * (layout manager, adapter, divider, padding helper and tinted overscroll), so bindHeader only
 * pushes data. bindHeader rewrites the greeting's top padding only when the insets differ from the
 * last ones stored, then sets the text, hands the cards to the adapter and enqueues an image
 * request.
 */
package app.today.view

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EdgeEffect
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import binding.TodayCardBinding
import com.selbero.azimov.Controller
import com.selbero.azimov.model.Theme
import app.util.FontManager
import coil.ImageLoader
import coil.request.ImageRequest
import app.schedule.di.R

class TodayHeaderViewHolder(private val binding: TodayCardBinding,
                            private val imageLoader: ImageLoader,
                            private val carouselAdapter: CarouselAdapter)
    : RecyclerView.ViewHolder(binding.root) {

    private val greetingBasePaddingTop: Int
    private val paddingHelper: CarouselPaddingHelper
    private var insets: WindowInsetsCompat? = null


    init {
        val context = binding.root.context
        paddingHelper = CarouselPaddingHelper(context)
        // Captured before any insets are added, so each later bind computes padding from the
        // layout's original value instead of stacking insets on top of each other.
        greetingBasePaddingTop = binding.titleText.paddingTop

        FontManager.getInstance(Controller.getContext()).applyToView(binding.titleText)

        paddingHelper.attach(binding.recyclerView)

        binding.recyclerView.let {
            it.layoutManager = LinearLayoutManager(binding.root.context, RecyclerView.HORIZONTAL, false)
            it.adapter = carouselAdapter
            val dividerItemDecoration = DividerItemDecoration(it.context, DividerItemDecoration.HORIZONTAL)
            val divider = it.context.getDrawable(R.drawable.carousel_divider)
            dividerItemDecoration.setDrawable(divider!!)
            it.addItemDecoration(dividerItemDecoration)

            // Tint the overscroll effect
            val edgeColor = Theme.getColor(it.context, R.color.carousel_edge)
            it.edgeEffectFactory = object : RecyclerView.EdgeEffectFactory() {
                override fun createEdgeEffect(view: RecyclerView, direction: Int): EdgeEffect {
                    return super.createEdgeEffect(view, direction).apply {
                        // Every edge effect the list creates is tinted with the color resolved
                        // once above, when the holder is built.
                        setColor(edgeColor)
                    }
                }
            }
        }
    }

    constructor(parent: ViewGroup,
                imageLoader: ImageLoader,
                carouselAdapter: CarouselAdapter)
            : this(TodayCardBinding.inflate(LayoutInflater.from(parent.context), parent, false), imageLoader, carouselAdapter)

    fun bindHeader(header: TodayHeaderVM, insets: WindowInsetsCompat?) {

        // Re-apply the greeting's top padding when the insets change
        if (this.insets != insets) {
            this.insets = insets
            // For example, a base padding of 16 with an inset top of 24 gives 40; null insets give
            // back the base padding of 16.
            binding.titleText.setPadding(
                binding.titleText.paddingLeft,
                greetingBasePaddingTop + (insets?.systemWindowInsetTop ?: 0),
                binding.titleText.paddingRight,
                binding.titleText.paddingBottom
            )
        }

        binding.titleText.text = header.greeting
        carouselAdapter.setItems(header.cards)

        // The request is built from the image view's context and targets that view, so the loader
        // writes the result straight into it, fading in over 400 ms.
        val settings: ImageRequest = ImageRequest.Builder(binding.imageView.context)
            .data(header.backgroundImage)
            .target(binding.imageView)
            .apply {
                crossfade(400)
            }
            .build()
        imageLoader.enqueue(settings)
    }
}
