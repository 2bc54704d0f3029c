/*
 * Shows an ActionsTab as a four-column grid through ActionAdapter, with the footer cell enabled.
 * The tab arrives as a Parcelable argument from newInstance, and the adapter is built from it once
 * the view exists. A tap posts a navigation item for "/game_action" that carries the action's key,
 * and a GameTabEvent for the same tab key swaps in the new tab's actions.
 */
package game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.events2.Nav;
import app.fragments.NavigableFragment;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.util.ReplaceInfoUtil;

import com.squareup.otto.Subscribe;

public class ActionsTabFragment extends NavigableFragment {

    private ActionAdapter adapter;

    private ActionsTab actionsTab;

    private class ActionClickListener implements ActionAdapter.OnActionClickListener {
        private ActionClickListener() {
        }

        @Override
        public void onActionClick(GameTab action) {
            Nav navigationItem = new Nav("/game_action");
            // The action's key is sent as the serial, so the receiver identifies the action by key
            // rather than by list position.
            navigationItem.setSerial(action.getKey());
            ReplaceInfoUtil.postInfo(navigationItem);
        }
    }

    public static ActionsTabFragment newInstance(ActionsTab actionsTab) {
        ActionsTabFragment fragment = new ActionsTabFragment();
        Bundle args = new Bundle();
        args.putParcelable("ARG_GAME_TAB_ACTIONS", actionsTab);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the argument under the same key newInstance wrote; the cast assumes newInstance
        // created this fragment.
        this.actionsTab = (ActionsTab) getArguments().getParcelable("ARG_GAME_TAB_ACTIONS");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.actionsFragment, container, false);
    }

    @Override
    public boolean isRegisteredOnCreate() {
        return true;
    }

    @Subscribe
    public void onGameTabUpdated(GameTabEvent event) {
        // The getView check keeps an early event from touching the adapter before onViewCreated
        // has created it; the key check ignores events for other tabs.
        if (getView() != null && this.actionsTab.getKey().equals(event.getTab().getKey())) {
            this.actionsTab = (ActionsTab) event.getTab();
            this.adapter.setActions(this.actionsTab.getActions());
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView actionsGrid = view.findViewById(ResourceIds.actionsGrid);
        this.adapter = new ActionAdapter(this.actionsTab.getActions());
        // Set before setAdapter because setShowFooter does not notify the adapter's observers.
        this.adapter.setShowFooter(true);
        actionsGrid.setLayoutManager(new GridLayoutManager(getSafeContext(), 4));
        actionsGrid.setAdapter(this.adapter);
        this.adapter.setOnActionClickListener(new ActionClickListener());
    }
}
