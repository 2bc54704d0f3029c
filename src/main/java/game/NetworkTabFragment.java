/*
 * Shows the attendees of a NetworkTab in a grid backed by a cursor loader, with a header view that
 * doubles as the grid's empty view. onViewCreated builds the adapter and the header and starts
 * loader 0. onCreateLoader queries attendees by the tab's ids, and onLoadFinished hands the
 * result, padded with a blank trailing row when it has rows, to AttendeeCursorAdapter. A
 * GameTabEvent for the same tab key replaces the tab and restarts the loader, so the grid reloads
 * with the new ids.
 */
package game;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.services.AttendeeService;

import app.fragments.NavigableFragment;
import app.res.DrawableResIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringRes;
import app.util.ViewUtil;

import com.squareup.otto.Subscribe;

public class NetworkTabFragment extends NavigableFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private AttendeeCursorAdapter attendeeAdapter;
    private NetworkTab network;

    public static NetworkTabFragment newInstance(NetworkTab tab) {
        NetworkTabFragment fragment = new NetworkTabFragment();
        Bundle args = new Bundle();
        args.putParcelable("ARG_GAME_TAB_MY_NETWORK", tab);
        fragment.setArguments(args);
        return fragment;
    }

    private void restartLoader() {
        // restartLoader discards any running or finished load for id 0 and calls onCreateLoader
        // again, so the query uses the current network field.
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }

    private void setupHeader(View root) {
        Drawable drawable;
        int resId;
        boolean isAuthenticated = AttendeeService.getInstance().isAttendeeListEnabled();
        ImageView icon = root.findViewById(ResourceIds.emptyIcon);
        TextView title = root.findViewById(ResourceIds.emptyTitle);
        TextView description = root.findViewById(ResourceIds.emptyDescription);
        // With the attendee list enabled, the header shows the network icon, title and subtitle;
        // otherwise it shows the attendee placeholder and a sign-in title, with the description
        // hidden.
        if (isAuthenticated) {
            drawable = Theme.DrawableBuilder.of(getActivity()).setDefaultResource(DrawableResIds.networkIcon).build();
            resId = StringRes.myNetworkTitle;
            description.setText(StringRes.myNetworkSubtitle);
        } else {
            drawable = ViewUtil.getPlaceholder(getActivity(), ViewUtil.PlaceholderType.ATTENDEE);
            resId = StringRes.networkSignInTitle;
            description.setVisibility(View.GONE);
        }
        icon.setImageDrawable(drawable);
        title.setText(resId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.network = (NetworkTab) getArguments().getParcelable("ARG_GAME_TAB_MY_NETWORK");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.networkTab, container, false);
    }

    @Override
    public boolean isRegisteredOnCreate() {
        return true;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Ids are joined with commas, so [3, 7] becomes "3,7"; a tab with no ids passes an empty
        // string.
        return Attendee.getAttendeesBySerials(getSafeContext(), this.network.getAttendeeIds() == null ? "" : TextUtils.join(",", this.network.getAttendeeIds()));
    }

    @Subscribe
    public void onGameTabUpdated(GameTabEvent event) {
        // The view check ensures onViewCreated has already created the adapter before a restart is
        // requested.
        if (getView() != null && this.network.getKey().equals(event.getTab().getKey())) {
            this.network = (NetworkTab) event.getTab();
            restartLoader();
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Padding is added only to a non-empty result, so an empty result keeps the adapter count
        // at zero and the grid shows the header as its empty view.
        if (data != null && data.getCount() > 0) {
            // append an empty trailing row that the adapter keeps invisible
            MatrixCursor extras = new MatrixCursor(new String[]{"_id", "first_name", "last_name", "picture_url", "subtitle"});
            // The column names and order match the indices AttendeeCursorAdapter.bindView reads,
            // and this -1 row is the last one, which that method hides.
            extras.addRow(new Object[]{Integer.valueOf(-1), "", "", "", ""});
            this.attendeeAdapter.swapCursor(new MergeCursor(new Cursor[]{data, extras}));
            return;
        }
        // A null cursor also lands here and leaves the adapter empty.
        this.attendeeAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        AttendeeCursorAdapter attendeeCursorAdapter = this.attendeeAdapter;
        // Guarded because the adapter is only created in onViewCreated.
        if (attendeeCursorAdapter != null) {
            attendeeCursorAdapter.swapCursor(null);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GridView attendees = view.findViewById(ResourceIds.attendeesGrid);
        this.attendeeAdapter = new AttendeeCursorAdapter(this);
        attendees.setAdapter(this.attendeeAdapter);
        View headerView = view.findViewById(ResourceIds.emptyView);
        setupHeader(headerView);
        // The grid shows the header only while the adapter is empty and hides it once rows arrive.
        attendees.setEmptyView(headerView);
        // Started after the adapter exists, so onLoadFinished has an adapter to swap the cursor
        // into.
        restartLoader();
    }
}
