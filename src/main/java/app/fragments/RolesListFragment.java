/*
 * Shows the roles list in a recycler view and switches to an empty view when no rows come back. On
 * each resume it fetches roles from the writable database on the io scheduler, gathers them into
 * one list and delivers it on the main thread. On pause, any pending request is dropped. Errors
 * are only logged. The options menu is replaced by the roles menu, whose login item starts the
 * attendee login flow.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selbero.azimov.Controller;
import com.selbero.azimov.services.AttendeeService;
import com.selbero.azimov.view.emptyview.EmptyView;

import app.social.types.LinkMode;
import app.data2.DatabaseManager;
import favorite.ui.EmptyBooleanCallback;
import app.ui.adapters.DetailAdapter;
import app.util.LogUtil;
import app.res.LayoutIds;
import res.MenuIds;
import app.res.ResourceIds;

import items.ListItem;
import roles.RolesRequest;

import java.util.List;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Displays the list of roles.
 * */
public class RolesListFragment extends BaseFragment
{
    private static void logError(Throwable e) throws Exception
    {
        // Only the message is logged; the failed request ends without changing the views.
        LogUtil.logDebug("RolesList_Fragment",e.getMessage());
    }

    private void showRoles(List<ListItem> roles)
    {
        // An empty result shows the empty view in state 0 and hides the list. The adapter still
        // receives the empty list, so old rows are cleared.
        if(roles.isEmpty())
        {
            emptyView.setState(0);
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        else
        {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

        rolesAdapter.setItems(roles);
    }

    public void loadRoles()
    {
        // The query runs off the main thread and results come back on it. The disposable is kept
        // so onPause can cancel it, and each resume starts a fresh request.
        disposables.add(
            new RolesRequest(DatabaseManager.getInstance().getWritableDatabase()).fetch().toList()
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(this::showRoles, RolesListFragment::logError)
        );
    }

    /***********************************************************************************************
     * Instance variables
     **********************************************************************************************/

    private EmptyView emptyView;
    private RecyclerView recyclerView;
    private DetailAdapter rolesAdapter;
    /**
     * It is cleared on pause rather than disposed, so it can accept new requests after the next
     * resume.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /***********************************************************************************************
     * Life cycle methods
     **********************************************************************************************/

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(LayoutIds.rolesList, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // The incoming menu is cleared first so only the roles menu items remain.
        menu.clear();
        inflater.inflate(MenuIds.rolesMenu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean overrideSelection;

        int id = item.getItemId();

        // The login item is handled here with an empty callback; every other item goes to the base
        // class.
        if(ResourceIds.menuLogin == id)
        {
            AttendeeService.getInstance().prepareLogin(getActivity(),
                new EmptyBooleanCallback());
            overrideSelection = true;
        }
        else
        {
            overrideSelection = super.onOptionsItemSelected(item);
        }

        return overrideSelection;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // FIND VIEWS
        recyclerView = view.findViewById(ResourceIds.recyclerView);
        emptyView = view.findViewById(ResourceIds.emptyView);

        // SETUP LIST
        rolesAdapter = new DetailAdapter();
        // Vertical, non-reversed layout built with the application context. Views and adapter are
        // ready here, before onResume loads data into them.
        recyclerView.setLayoutManager(new LinearLayoutManager(Controller.getAppContext(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(rolesAdapter);
    }

    @Override
    public void onResume()
    {
        // Loading on every resume refreshes the list whenever the screen comes back.
        super.onResume();

        // Load roles
        loadRoles();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Cancels a roles request still running so its result is not delivered while paused.
        disposables.clear();
    }

    @Override
    public LinkMode getLinkMode()
    {
        return LinkMode.MASTER;
    }

}
