package app.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.config.AppConfig;
import app.data2.LivePoll;
import app.res.DrawableResIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringRes;
import app.ui.adapters.BaseRowAdapter;
import app.ui.adapters.PollResultAdapter;
import app.util.AndroidUtils;

import com.selbero.azimov.services.SessionLiveSync;
import com.selbero.azimov.view.SwipeRefreshListView;

import java.util.List;

import app.navigation.NavigationHost;

import com.squareup.otto.Subscribe;

import org.json.JSONArray;

/**
 * Generic fragment to show the polls
 */
public class PollListFragment extends NavigableFragment implements NavigationHost, LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Adapter to display the polls
	 */
	private PollResultAdapter pollAdapter;

	/**
	 * Swipe to refresh the polls
	 */
	private SwipeRefreshListView refreshLayout;

	/**
	 * Stores the current poll id if any
	 */
	private Integer pollId;

	/**
	 * Static to hold the selected poll id
	 */
	public static String selectedPollId;

	/**
	 * Read from the "details_session_id" argument in onCreate. Event matching and loading both
	 * depend on it.
	 */
	private String sessionId;

	/**
	 * Polls can be answered from the list unless polls have a separate
	 * details screen and no single poll is shown.
	 */
	private boolean canAnswerPolls()
	{
		// Example: with separate details enabled and no poll selected, this returns false. With
		// separate details disabled, it always returns true.
		return !AppConfig.isPollSeparateDetails() || pollId != null;
	}

	/**
	 * Return the session id
	 */
	private String getSessionId()
	{
		return sessionId;
	}

	/**
	 * Save the answers
	 */
	private void submitAnswers(int poll, List answers)
	{
		// The answers are stored locally as a JSON array. The sync that follows reloads the list
		// through onLoadFinished or PollsSyncEvent.
		LivePoll.saveAnswers(getSessionId(), poll, new JSONArray(answers), false);
		// refresh polls (which will reload the list)
		refreshPolls();
	}

	/**
	 * Select the poll
	 */
	private void selectPoll(View v)
	{
		// The row tag must be an Integer. The selection is also kept in the static field, which
		// all instances share.
		this.pollId = (Integer) v.getTag();
		PollListFragment.selectedPollId = this.pollId.toString();

		pollAdapter.setShowResults(true);
		reloadPolls();
	}

	/**
	 * Stop refreshing the list
	 */
	private void stopRefreshing()
	{
		refreshLayout.setRefreshing(false);
	}

	/**
	 * Handle completion on sync poll ansers
	 */
	private void onRefreshFinished(Boolean complete)
	{
		// The sync callback may run off the main thread, so the spinner is stopped on the main
		// thread. The complete flag is not used.
		AndroidUtils.runOnMainThread(this::stopRefreshing);
	}

	/**
	 * On refresh - sync the polls
	 */
	private void refreshPolls()
	{
		SessionLiveSync.getInstance().syncPollAnswers(getActivity(), getSessionId(), this::onRefreshFinished);
	}

	/**
	 * On polls updated
	 */
	@Subscribe
	public void onPollsUpdated(SessionLiveSync.PollsSyncEvent event)
	{
		// Events for other sessions are ignored. A null session id throws here, so the argument is
		// required.
		if (getSessionId().equals(event.sessionId))
		{
			// refresh polls from the service when the event has the same session id
			reloadPolls();
		}
	}

	@Override
	protected boolean shouldShowHeader()
	{
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Requires arguments. A missing bundle throws here.
		sessionId = getArguments().getString("details_session_id");

		// get the poll from saved instance
		if (savedInstanceState != null)
		{
			if (savedInstanceState.containsKey("ARG_POLL_ID"))
			{
				// A poll id from saved state is used unless the static selection below replaces
				// it.
				pollId = (Integer) savedInstanceState.getSerializable("ARG_POLL_ID");
			}
		}

		// the static selection overrides the saved instance
		if (PollListFragment.selectedPollId != null)
		{
			pollId = Integer.valueOf(PollListFragment.selectedPollId);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated without a parent, so the root's layout parameters from XML are not applied.
		return inflater.inflate(getLayoutResId(), null);
	}

	/**
	 * The layout resource id
	 */
	protected int getLayoutResId()
	{
		return LayoutIds.pollList;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// get again on resume
		if (PollListFragment.selectedPollId != null)
		{
			pollId = Integer.valueOf(PollListFragment.selectedPollId);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle out)
	{
		// put the selected poll
		out.putSerializable("ARG_POLL_ID", pollId);
		super.onSaveInstanceState(out);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// the refresh view
		refreshLayout = view.findViewById(ResourceIds.refreshList);

		// set the empty view
		refreshLayout.setEmptyView(createEmptyView());

		// on refresh
		refreshLayout.setOnRefreshListener(this::refreshPolls);

		refreshLayout.setAdapter(null);
		refreshLayout.setAdapter(createPollAdapter());

		// reload the data
		reloadPolls();
		// reloadPolls shows the local data at once. refreshPolls then syncs with the server and
		// stops the spinner when done.
		refreshPolls();
	}


	/**
	 * Handle back presses
	 */
	@Override
	public boolean handleBackPressed()
	{
		// if we're displaying a poll, pop back to the list
		if (pollId != null && selectedPollId != null)
		{
			pollId = null;

			// reset flags
			pollAdapter.setShowResults(false);
			selectedPollId = null;
			reloadPolls();

			// we've handled back
			return true;
		}

		// nothing to do
		return false;
	}


	/**
	 * Create the adapter
	 */
	protected BaseRowAdapter createPollAdapter()
	{
		// create the adapter
		pollAdapter = new PollResultAdapter(getActivity(), canAnswerPolls(), this::submitAnswers);
		// Row clicks select a poll, which switches the loader to that single poll and turns on
		// results.
		pollAdapter.setClickListener(this::selectPoll);
		return pollAdapter;
	}

	/**
	 * Create the empty view
	 */
	protected View createEmptyView()
	{
		String emptyText = getString(StringRes.pollsEmptyTitle);
		String emptyMessage = getString(StringRes.pollsEmptyMessage);

		View view = View.inflate(getAppContext(), LayoutIds.emptyStateItem, null);
		((ImageView) view.findViewById(ResourceIds.emptyStateIcon)).setImageResource(DrawableResIds.pollsEmptyIcon);
		((TextView) view.findViewById(ResourceIds.emptyStateTitle)).setText(emptyText);

		TextView messageView = view.findViewById(ResourceIds.emptyStateSubtitle);

		// An empty message string hides the message line instead of leaving an empty gap.
		if (!TextUtils.isEmpty(emptyMessage))
		{
			messageView.setText(emptyMessage);
		}
		else
		{
			// hide the message view
			messageView.setVisibility(View.GONE);
		}
		return view;
	}

	@Override
	public boolean isRegisteredOnResume()
	{
		return true;
	}

	/**
	 * Reload the polls
	 */
	protected void reloadPolls()
	{
		// onCreateLoader reads pollId at restart time, so a changed selection takes effect on this
		// call.
		LoaderManager.getInstance(this).restartLoader(0, null, this);
	}

	// ---------------------LOADER---------------------

	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{
		if (pollAdapter != null)
		{
			pollAdapter.swapCursor(null);
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data)
	{
		// pollAdapter is created in onViewCreated, before the first load is started.
		pollAdapter.swapCursor(data);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		// we can load single or many polls
		if (pollId == null)
		{
			// With no poll selected, every poll of the session is loaded. Otherwise only the
			// selected poll is loaded.
			return LivePoll.getSessionPollLoader(getAppContext(), getSessionId());
		}
		return LivePoll.getPollByIdLoader(getAppContext(), pollId);
	}
}
