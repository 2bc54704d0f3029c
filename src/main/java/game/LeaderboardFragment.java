/*
 * Lists the leaderboard under an embedded user stats fragment. The fragment subscribes to the
 * event bus while its view exists. Leaderboard events replace the adapter's entries, and profile
 * events recompute whether tapping a row opens that attendee. initList seeds the adapter from the
 * leaderboard held by GameManager. The cursor loader callbacks do nothing.
 */
package game;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.loader.content.Loader;

import bus.EventBus;
import app.fragments.BaseListFragment2;
import app.res.LayoutIds;
import app.res.ResourceIds;
import com.squareup.otto.Subscribe;
import app.util.ReplaceInfoUtil;

import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.services.AttendeeService;

import java.util.ArrayList;

public class LeaderboardFragment extends BaseListFragment2 {

    private LeaderboardAdapter adapter;
    /**
     * Cached result of isCheckInEnabled, refreshed on view creation and on each profile event.
     */
    private boolean checkInEnabled = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(LayoutIds.leaderboard, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subscribes to leaderboard and profile events while this fragment has its view, as
        // onDestroyView unsubscribes.
        EventBus.register(this);

        UserStatsFragment stats = new UserStatsFragment();
        getChildFragmentManager()
                .beginTransaction()
                .replace(ResourceIds.userStatsContainer, stats)
                .commit();

        checkInEnabled = isCheckInEnabled();
    }

    private boolean isCheckInEnabled() {
        // Requires both an active session and an enabled attendee list.
        return AttendeeService.getInstance().hasActiveSession() && AttendeeService.getInstance().isAttendeeListEnabled();
    }

    @Override
    public void onDestroyView() {
        EventBus.unregister(this);

        super.onDestroyView();
    }

    @Override
    protected void initList() {
        ArrayList<LeaderboardEntry> entries = GameManager.getInstance().fetchLeaderboard();

        adapter = new LeaderboardAdapter(entries);
        setListContent(adapter); // set adapter
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When check-in is disabled, taps are ignored.
                if (checkInEnabled) {
                    // Reads the entry at the tapped position, then posts the attendee with that ID
                    // through ReplaceInfoUtil.refreshModel.
                    LeaderboardEntry entry = adapter.getEntries().get(position);
                    Attendee attendee = new Attendee(entry.getId());
                    ReplaceInfoUtil.refreshModel(attendee);
                }
            }
        });
    }

    @Subscribe
    public void onLeaderboardUpdated(LeaderboardEvent event) {
        // Events that arrive before initList has built the adapter are dropped.
        if (adapter == null) return;

        adapter.setEntries(event.getEntries());
        adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onAttendeeDBDownload(AttendeeService.ProfileEvent profileEvent) {
        checkInEnabled = isCheckInEnabled();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

    }

}
