/*
 * Builds the Today screen as one RecyclerView whose ConcatAdapter chains a single-row header
 * adapter and the feature's card adapter. Both adapters are fed from TodayViewModel's LiveData.
 * onCreateView creates the adapters and keeps them in fields. onViewCreated runs after it and
 * starts observing, so the adapters exist when data arrives. onDestroyView drops the references.
 * Card taps post a navigation to the path of the card's action.
 */
package app.today.ui

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.events2.Nav
import app.extensions.getScreenComponent2
import app.today.TodayFeature
import app.today.view.CarouselAdapter
import app.today.view.TodayHeaderVM
import app.today.view.TodayHeaderViewHolder
import app.util.ReplaceInfoUtil
import com.pritelor.core.model.Product
import com.salesforce.dreamforce.R

/**
 * The Today screen ("/today"): the greeting header with its carousel, then today's, tomorrow's and the coming
 * sessions; a tap on a row opens its screen.
 */
class TodayFragment : Fragment() {

    /**
     * These fields are set in onCreateView and cleared in onDestroyView, so the fragment does not
     * hold the adapters beyond its view's life.
     */
    private var headerAdapter: HeaderAdapter? = null
    private var cardsAdapter: SessionCard? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val feature = Product.getInstance().getScreenComponent2<TodayFeature>()
        val header = HeaderAdapter(feature)
        // Each tap parses the action's path as a Uri and posts it as a Nav through
        // ReplaceInfoUtil.
        val cards = feature.createCard { ReplaceInfoUtil.postInfo(Nav(Uri.parse(it.path))) }
        headerAdapter = header
        cardsAdapter = cards
        return RecyclerView(inflater.context).apply {
            id = R.id.todayList
            layoutManager = LinearLayoutManager(inflater.context)
            // The header adapter comes first, so the header is position 0, above every card.
            adapter = ConcatAdapter(header, cards)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val feature = Product.getInstance().getScreenComponent2<TodayFeature>()
        // A ViewModelProvider scoped to the fragment returns the same TodayViewModel when the view
        // is recreated, so the data outlives the rebuilt adapters.
        val viewModel = ViewModelProvider(this, feature.createViewModelFactory()).get(TodayViewModel::class.java)
        // Observing with viewLifecycleOwner stops updates once the view is destroyed, which
        // matches the adapters' lifetime.
        viewModel.header.observe(viewLifecycleOwner) { headerAdapter?.setHeader(it) }
        viewModel.cards.observe(viewLifecycleOwner) { cardsAdapter?.setCards(it) }
    }

    override fun onDestroyView() {
        headerAdapter = null
        cardsAdapter = null
        super.onDestroyView()
    }

    /**
     * The one header row of the list.
     */
    private class HeaderAdapter(private val feature: TodayFeature) : RecyclerView.Adapter<TodayHeaderViewHolder>() {
        /**
         * Starts as a default TodayHeaderVM, so the row can bind before the first header arrives.
         */
        private var header = TodayHeaderVM()

        fun setHeader(value: TodayHeaderVM) {
            header = value
            // The list always has exactly this one row, so refreshing position 0 rebinds the whole
            // header.
            notifyItemChanged(0)
        }

        override fun getItemCount(): Int = 1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TodayHeaderViewHolder =
            TodayHeaderViewHolder(parent, feature.imageLoader, CarouselAdapter())

        override fun onBindViewHolder(holder: TodayHeaderViewHolder, position: Int) {
            holder.bindHeader(header, null)
        }
    }
}
