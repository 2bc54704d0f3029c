/*
 * Shows a list of attendees from a SQL cursor loader, but only while the attendee service has an
 * active session; otherwise it stays in the loading and empty state. Once the list is set up, a
 * click on a row with a positive serial records that row's position, less any header rows, and
 * asks for that attendee's model to be refreshed. The query always uses the favorites column list.
 * It filters by the "type" argument array when arguments exist, and by serials when they don't. A
 * favorite change event from any screen triggers a reload.
 */
package app.fragments;

import android.os.Bundle;
import android.view.View;

import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.services.AttendeeService;

import app.config.SemanticsStrings;

import app.data2.AttendeeFavorites;

import app.events2.FavoriteChangeEvent;

import app.ui.adapters.AttendeeCursorAdapter;

import app.util.ReplaceInfoUtil;
import app.util.SqlCursorLoader;

import com.squareup.otto.Subscribe;

/**
 * Attendees list fragment. Supports filtering by the "type" argument.
 */
public class AttendeeListFragment extends EmptyStateListFragment
{
    /***********************************************************************************************
     * EmptyStateListFragment
     **********************************************************************************************/

    @Override
    public void initList()
    {
        super.initList();

        // Without an active session no adapter is created and no loader starts, so only the empty
        // state can appear.
        if(AttendeeService.getInstance().hasActiveSession())
        {
            this.cursorAdapter =
                new AttendeeCursorAdapter(getActivity(), new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // The row's tag must hold a Long serial. The cast unboxes it, so a view
                        // without that tag cannot be handled here.
                        final long serial = (Long) view.getTag();

                        if(serial > 0)
                        {
                            selectedPosition = getListView().getPositionForView(view);

                            // Adjust the selection position for list headers.
                            selectedPosition -= getListView().getHeaderViewsCount();
                            ReplaceInfoUtil.refreshModel(new Attendee(serial));
                        }
                    }
                });
            // The cursor adapter joins the composite loader adapter before the loader restarts, so
            // loaded rows have somewhere to go.
            this.loaderAdapter.addAdapter(this.cursorAdapter);
            setLoading(false);
            restartLoader();
        }
        else
        {
            // Loading stays flagged on while the empty view is shown, because no loader runs in
            // this branch.
            setLoading(true);
            showEmpty();
        }
    }

    @Override
    public CharSequence getTitle()
    {
        return SemanticsStrings.titleListFavoritesAttendee();
    }

    @Override
    protected SqlCursorLoader createCursorLoader()
    {
        String q = AttendeeFavorites.getColumnList();

        // Grab attendee types if provided.
        final Bundle args = getArguments();
        // With arguments present, the "type" array picks the display-type query even when that
        // array is itself null. Only a fragment with no arguments at all uses the serial query.
        if(args != null)
        {
            final String[] types = args.getStringArray("type");
            return Attendee.getAttendeesByDisplayTypes(getActivity(), q, types);
        }
        return Attendee.getAttendeesBySerials(getActivity(), q);
    }

    /***********************************************************************************************
     * State selectors
     **********************************************************************************************/

    @Subscribe
    public void onStatusChange(FavoriteChangeEvent favoriteChangedEvent)
    {
        // Reload the data when favorites are changed on other screens
        reloadData();
    }
}
