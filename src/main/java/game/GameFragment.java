/*
 * Shows the detail screen of one game action: its picture, points, title, HTML description, a grid
 * of visible child actions and a usage count, with bottom-bar buttons for rules, scanning and the
 * leaderboard. onViewCreated reads the action key from the navigation serial, looks it up in the
 * GameManager singleton and renders it through showTab. The field tab holds the action on screen;
 * showTab uses it to skip redraws and onCreateOptionsMenu uses it to decide on the share item.
 * When a GameTabEvent carries an ActionsTab, the action with the same key is re-rendered. Scanning
 * asks for the camera permission first, and a code stored in shared preferences is handled once on
 * resume.
 */
package game;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.view.ActionProvider;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.AppConfig;
import app.config.AppInfo;
import app.config.SemanticsStrings;
import app.fragments.NavigableFragment;
import app.events2.Nav;
import app.permissions.PermissionRequester;
import app.res.ColorResIds;
import app.res.DrawableResIds;
import app.res.LayoutIds;
import res.MenuIds;
import app.res.PluralRes;
import app.res.ResourceIds;
import app.res.StringRes;
import com.squareup.otto.Subscribe;
import app.util.AndroidUtils;
import app.util.BottomBarLocator;
import app.util.ImageUtil;
import app.util.ReplaceInfoUtil;
import app.util.ViewUtil;

import com.selbero.azimov.model.BottomBarItem;
import com.selbero.azimov.model.SharedPrefsStore;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.view.BottomBarView;

import java.util.ArrayList;
import java.util.Map;

/**
 * Responsible for showing an overview of all game actions
 */
public class GameFragment extends NavigableFragment {

    /**
     * Used twice: requestCameraPermission passes it to the launcher, and
     * onRequestPermissionsResult uses it to check the grant results and to show the denial
     * message.
     */
    private final PermissionRequester cameraPermission = new PermissionRequester(Manifest.permission.CAMERA);
    /**
     * requestScan starts the permission request, and openScanner runs only after every result was
     * granted.
     */
    private final ScannerLauncher permissionHelper = new ScannerLauncher();
    /**
     * Receives the scanned code that onResume reads from shared preferences.
     */
    private final QrCodeHandler scanHandler = new QrCodeHandler();


    // tabs to be displayed
    private GameTab tab;
    private ImageView image;
    private TextView countText;
    private TextView titleText;
    private TextView descText;
    private TextView infoText;
    /**
     * Grid of the current action's visible children, filled by showTab and hidden when there are
     * none.
     */
    private RecyclerView list;
    private ActionAdapter adapter;

    /**
     * Made visible and filled with buttons by addActionButtons each time a view is created.
     */
    private BottomBarView bottomBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.gameAction, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu is never called and the share item cannot appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        image = view.findViewById(ResourceIds.actionImage);
        countText = view.findViewById(ResourceIds.actionPoints);
        titleText = view.findViewById(ResourceIds.actionTitle);
        descText = view.findViewById(ResourceIds.actionDescription);
        list = view.findViewById(ResourceIds.actionChildren);
        infoText = view.findViewById(ResourceIds.actionUsage);
        bottomBar = BottomBarLocator.find(view, ResourceIds.bottomBar);

        adapter = new ActionAdapter(new ArrayList<>());
        // The column count comes from getSpanCount: 2 in landscape, 4 otherwise.
        list.setLayoutManager(new GridLayoutManager(getContext(), getSpanCount()));
        list.setAdapter(adapter);
        // Tapping a child opens that child's own detail screen, keyed by the child's key.
        adapter.setOnActionClickListener((GameTab action) -> {
            openGameAction(action);
        });


        // Each color falls back to its default resource when the theme does not set one.
        int color = Theme.ColorBuilder.of(getActivity())
                .setDefaultResource(ColorResIds.actionPoints)
                .resolveRequiredColor();
        int bgColor = Theme.ColorBuilder.of(getContext())
                .setDefaultResource(ColorResIds.actionUsageBackground)
                .resolveRequiredColor();
        int txtColor = Theme.ColorBuilder.of(getContext())
                .setDefaultResource(ColorResIds.actionUsageText)
                .resolveRequiredColor();

        countText.setTextColor(color);
        infoText.setBackgroundColor(bgColor);
        infoText.setTextColor(txtColor);


        // The serial is the action key that openGameAction sets. An unknown key gives an empty
        // GameTab, so the screen still renders with blank fields.
        String serial = getNavigation().getSerial();
        GameTab section = GameManager.getInstance().getSection(serial);
        if (section == null)
            section = new GameTab();

        // New views (back from another screen) show no tab yet.
        tab = null;
        // tab was reset just above, so the equality check in showTab cannot skip this first render
        // of a new view, even if the fields still hold an equal action.
        showTab(section);

        // Buttons are added every time a view is created, each on the freshly inflated bottom bar.
        addActionButtons();
    }

    @Override
    protected boolean shouldShowHeader() {
        return true;
    }

    @Override
    public boolean isRegisteredOnCreate() {
        // Opts in to registration at creation, so the @Subscribe handler onGameTabUpdated can
        // receive GameTabEvent.
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The share item appears only for an action with user progress. showTab invalidates the
        // menu, so this check runs again whenever the shown action changes.
        if (tab != null && tab.hasUser()) {
            inflater.inflate(MenuIds.gameShare, menu);

            MenuItem share = menu.findItem(ResourceIds.menuShare);
            ActionProvider shareProvider = MenuItemCompat.getActionProvider(share);

            // Both placeholders are replaced in the share template. For example, the label "Quiz"
            // takes the place of {:label:}, and the event name takes the place of
            // {:INFO_event_name:}.
            String label = SemanticsStrings.gameRewardGeneralShareMsg()
                    .replace("{:label:}", tab.getLabel())
                    .replace("{:INFO_event_name:}", AppInfo.getEventName());

            // If the item's provider is missing or of another type, the item is inflated but gets
            // no share intent.
            if (shareProvider instanceof ShareActionProvider) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, label);
                intent.putExtra(Intent.EXTRA_SUBJECT, tab.getLabel());
                intent.setType("text/plain");

                ((ShareActionProvider) shareProvider)
                        .setShareIntent(intent);
            }
        }
    }

    private int getSpanCount() {
        // Landscape uses 2 columns and portrait uses 4.
        if (AndroidUtils.isLandscapeMode(getActivity(), getLinkMode())) {
            return 2;
        }

        return 4;
    }

    /**
     * Renders one action into the views. Rendering stops if the fragment is detached or activeTab
     * is null. It also stops if activeTab equals the current tab, where equality compares every
     * field and the whole child tree, so an update event with identical content causes no redraw.
     */
    private void showTab(GameTab activeTab) {
        Activity activity = getActivity();
        if (activity == null || activeTab == null || activeTab.equals(tab)) return;

        tab = activeTab;

        // Refresh the options menu so the share button matches the new tab
        activity.invalidateOptionsMenu();

        // Loads the picture, with a generic placeholder while it loads or if the URL yields no
        // image.
        ImageUtil
                .ImageRequest
                .createFromString(image, activeTab.getPictureUrl())
                .setPlaceholderSpec(ViewUtil.PlaceholderType.GENERIC)
                .load();


        Integer value = activeTab.getValue();
        // Points show only when a value exists, is positive, and config allows points on detail.
        // The quantity string picks the plural form from the value, for example the "one" form for
        // 1 and the "other" form for 5.
        if (value != null && value > 0 && AppConfig.isActionsShowPointsOnDetail()) {
            String points = requireContext().getResources().getQuantityString(PluralRes.actionPoints, value, value);
            countText.setText(points);

            countText.setVisibility(View.VISIBLE);
        } else {
            countText.setVisibility(View.GONE);
        }

        titleText.setText(activeTab.getLabel());

        // The description is rendered as HTML, not plain text.
        ViewUtil.setHtmlText(activeTab.getDesc(), descText);

        // Add the visible children.
        ArrayList<GameTab> children = activeTab.getVisibleChildren();
        // When there are no visible children the grid is hidden, but the adapter keeps its
        // previous items.
        if (children != null && !children.isEmpty()) {
            adapter.setActions(children);
            list.setVisibility(View.VISIBLE);
        } else {
            list.setVisibility(View.GONE);
        }


        // getUsageText returns, for example, "3/5" for a count of 3 with maxUses 5. It returns
        // null when there is no user progress or when maxUses is 1, and in those cases the view is
        // hidden.
        String info = activeTab.getUsageText();
        if (AndroidUtils.hasText(info)) {
            infoText.setText(info);
            infoText.setVisibility(View.VISIBLE);
        } else {
            infoText.setVisibility(View.GONE);
        }
    }

    /**
     * Each button is built only when its config flag is on. Building with setBarView attaches the
     * item to the bottom bar, so the returned item is not kept here.
     */
    private void addActionButtons() {
        bottomBar.setVisibility(View.VISIBLE);
        bottomBar.updateColors();

        if (AppConfig.isActionsEnableRules()) {
            new BottomBarItem
                    .BarItemBuilder(getString(StringRes.gameRules), null)
                    .setClickListener(GameFragment::openGameRules)
                    .setBarView(bottomBar)
                    .build();
        }


        // The scan button needs both flags: one for showing it in the bottom bar and one for
        // showing it on the detail screen.
        if (AppConfig.isActionsShowScanButtonInBottomBar() && AppConfig.isActionsShowScanButtonOnDetail()) {
            new BottomBarItem
                    .BarItemBuilder(getString(StringRes.gameScan), requireContext().getDrawable(DrawableResIds.scanIcon))
                    .setClickListener(this::requestCameraPermission)
                    .setBarView(bottomBar)
                    .hideLabel()
                    .build();
        }

        if (AppConfig.isActionsEnableLeaderboard()) {
            new BottomBarItem
                    .BarItemBuilder(getString(StringRes.gameLeaderboard), null)
                    .setClickListener(GameFragment::openLeaderboard)
                    .setBarView(bottomBar)
                    .build();
        }
    }

    /**
     * Navigates by posting a Nav for the rules path. The leaderboard and action handlers work the
     * same way.
     */
    private static void openGameRules(View view) {
        Nav info = new Nav("/game_rules");
        ReplaceInfoUtil.postInfo(info);
    }

    /**
     * Passes this fragment, so the permission result comes back through
     * onRequestPermissionsResult.
     */
    private void requestCameraPermission(View view) {
        permissionHelper.requestScan(requireContext(), cameraPermission, this);
    }

    private static void openLeaderboard(View view) {
        Nav info = new Nav("/leaderboard");
        ReplaceInfoUtil.postInfo(info);
    }

    private static void openGameAction(GameTab action) {
        Nav next = new Nav("/game_action");
        // The key travels as the serial that onViewCreated of the next detail screen reads.
        next.setSerial(action.getKey());

        ReplaceInfoUtil.postInfo(next);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only results for request code 8 are handled. The scanner opens only if every result was
        // granted; otherwise the denial message is shown.
        if (requestCode == 8) {
            if (cameraPermission.allResultsGranted(grantResults)) {
                permissionHelper.openScanner();
            } else {
                cameraPermission.showDeniedForResults(grantResults, getActivity());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reads any stored code. The key is removed afterwards, even when the value is empty, so a
        // code is handled at most once.
        String code = SharedPrefsStore.getDefault()
                .getString("pref_scanner_code", "");

        if (AndroidUtils.hasText(code)) {
            scanHandler.handle(code);
        }

        SharedPrefsStore.getDefault()
                .remove("pref_scanner_code");
    }

    @Subscribe
    public void onGameTabUpdated(GameTabEvent gameTabEvent) {
        // Events are ignored until an action is shown and unless they carry an ActionsTab. If the
        // current key is missing from the map, get returns null and showTab does nothing.
        if (tab != null) {
            GameTab2 gameTab2 = gameTabEvent.getTab();
            if (gameTab2 instanceof ActionsTab) {
                ActionsTab actionsTab = (ActionsTab) gameTab2;
                Map<String, GameTab> tabs = actionsTab.getActionsByKey();
                // Now get the tab that has the same key.
                GameTab actionTab = tabs.get(tab.getKey());
                showTab(actionTab);
            }
        }
    }
}
