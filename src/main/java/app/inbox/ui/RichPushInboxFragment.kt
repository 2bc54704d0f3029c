/*
 * Shows the rich push inbox as an MVI list screen. Pull-to-refresh and row selection both dispatch
 * Select actions to a view model scoped to the activity. The empty view gets titles for its empty
 * and error states. The adapter is created on attach with a relative time formatter. Rows are
 * refreshed on resume and on each system time tick or clock change while the fragment is started.
 * Resuming also records a screen view when navigation info is present.
 */
package app.inbox.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.inbox.action.RichPushInboxAction
import app.push.components.PresentationComponent
import app.inbox.presentation.RichPushInboxViewModel
import app.inbox.presentation.RichPushMessage
import app.inbox.state.RichPushInboxEffect
import app.inbox.state.RichPushInboxState
import app.product.core.ProductModule
import app.res.LayoutIds
import app.res.ResourceIds
import app.resources.ContextResourceProvider
import app.screenview.ScreenViewTracker
import com.pritelor.core.model.Product
import com.pritelor.mvi.view.MviListFragment
import com.selbero.azimov.view.emptyview.EmptyView
import app.screenview.DirectMessageInboxScreenView

open class RichPushInboxFragment : MviListFragment<
    RichPushMessage, RichPushInboxAction, RichPushInboxState, RichPushInboxEffect>() {

    /**
     * The !! makes construction throw if ProductModule is not registered with the Product.
     */
    protected open val appComponent = Product.getInstance()
        .getAppComponent(ProductModule::class.java)!!

    /**
     * Like appComponent, this throws during construction if PresentationComponent has no
     * registered provider.
     */
    protected open val screenComponent = Product.getInstance()
        .getProvider(PresentationComponent::class.java)!!

    /**
     * Being lazy, requireActivity is not called until first use after attach. Scoping to the
     * activity means fragments of the same activity share one view model.
     */
    private val inboxViewModel: RichPushInboxViewModel by lazy {
        ViewModelProvider(requireActivity(), screenComponent.viewModelFactory)
            .get(RichPushInboxViewModel::class.java)
    }

    /**
     * TIME_TICK arrives once a minute, so refreshing here keeps texts like "5 minutes" current
     * while the screen is visible.
     */
    protected open val timeTickReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            getAdapter().refresh()
        }
    }

    override fun onRefresh() {
        // Refresh sends Select with null, whereas onPositionSelected sends the tapped position.
        getViewModel().dispatch(RichPushInboxAction.Select(null))
    }

    override fun setupEmptyView(view: View): EmptyView {
        val emptyView = view.findViewById<EmptyView>(ResourceIds.emptyView)!!
        val repository = appComponent.getRepository()
        // State 0 is configured with the repository's empty-list title, and state -1 with its
        // error title.
        EmptyView.Builder.forView(emptyView)
            .setState2(0)
            .setTitle(repository.richPushEmptyTitle)
            .build()

        EmptyView.Builder.forView(emptyView)
            .setState2(-1)
            .setTitle(repository.richPushErrorTitle)
            .build()

        return emptyView
    }

    override fun findRecyclerView(view: View): RecyclerView =
        view.findViewById(ResourceIds.rvPushInbox)!!

    override fun onPositionSelected(position: Int) {
        getViewModel().dispatch(RichPushInboxAction.Select(position))
    }

    override fun getViewModel(): RichPushInboxViewModel = inboxViewModel

    /**
     * A screen view is tracked only when navigation info exists, and nothing is recorded
     * otherwise.
     */
    protected fun postMessageEvent() {
        val nav = getNavigation()
        if (nav != null) {
            ScreenViewTracker.trackScreenView(DirectMessageInboxScreenView(nav))
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The adapter is set on attach, before onCreateView, so it exists by the time the list
        // view is set up.
        setAdapter(RichPushAdapter(RelativeTimeFormatter(context.resources), ContextResourceProvider(context)))
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The inbox shows no menu items
        menu.clear()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(LayoutIds.richPushInbox, container, false)
    }

    override fun onResume() {
        super.onResume()
        getAdapter().refresh()
        postMessageEvent()
    }

    override fun onStart() {
        super.onStart()
        // TIME_TICK can only be received by a receiver registered at runtime, not one declared in
        // the manifest.
        val filter = IntentFilter().apply {
            addAction("android.intent.action.TIME_TICK")
            addAction("android.intent.action.TIME_SET")
        }
        // Registration in onStart is paired with unregistration in onStop, so the receiver is
        // active only while the fragment is started.
        activity?.registerReceiver(timeTickReceiver, filter)
    }

    override fun onStop() {
        super.onStop()
        activity?.unregisterReceiver(timeTickReceiver)
    }
}
