package com.selbero.azimov;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pritelor.core.model.Product;
import com.salesforce.dreamforce.R;
import com.selbero.azimov.model.Theme;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.Collection;

import app.events2.Nav;
import app.navigation.BackPressHandler;
import app.navigation.LazyItem;
import app.navigation.NavigationHost;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.social.types.LinkMode;
import app.ui.DialogLauncher;
import app.ui.DrawerControllerImpl;
import app.util.AndroidUtils;
import app.util.NavigationBundle;
import app.util.ReplaceInfoUtil;
import bus.EventBus;
import core.DrawerController;
import events.DrawerRequest;
import tasks.NavTask;
import tasks.TaskWrapper;

/**
 * The main screen that Loader opens: the side menu drawer, the action bar, and the pane that each
 * navigation target's screen fills (with a second pane beside it for detail screens on tablets).
 * Navigation reaches it as TaskWrapper and NavTask events on the bus, or as the "navigation"
 * extra of its intent.
 */
public class DualPanelActivity extends AppCompatActivity implements DrawerController.Listener {

    /**
     * Knows the navigation target of the screen that shows.
     */
    public static class Router {
        private Nav currentRoute;

        public Nav getCurrentRoute() {
            return currentRoute;
        }
    }

    private final Router router = new Router();
    private final DialogLauncher dialogLauncher = new DialogLauncher(this);
    private DrawerController drawerController;
    private Collection<LazyItem> hooks;
    private boolean controllerBusy;
    private boolean stopped;
    /**
     * The screen that shows the navigation targets posted on the bus: the last one made or resumed.
     * The screens below it in the back stack keep what they show.
     */
    private static WeakReference<DualPanelActivity> current = new WeakReference<>(null);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_dual_panel);

        // The router must know the first screen before the drawer marks its menu entry.
        Nav nav = readNavigation(getIntent());
        router.currentRoute = nav;

        drawerController = new DrawerControllerImpl(this);
        drawerController.setListener(this);

        hooks = Product.getInstance().createActivityHooks(this);
        for (LazyItem hook : hooks) {
            hook.onCreate(savedInstanceState);
        }

        current = new WeakReference<>(this);
        EventBus.register(this);
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                // a screen shown, or brought back, names the title; else the app's name stands
                if (f.getId() == ResourceIds.mainPane) {
                    CharSequence title = f instanceof NavigationHost && ((NavigationHost) f).getNavigation() != null
                            ? ((NavigationHost) f).getTitle() : null;
                    setTitle(TextUtils.isEmpty(title) ? getString(R.string.app_name) : title);
                }
            }
        }, false);

        // A recreated activity gets its fragments back from the fragment manager. The home screen
        // comes first, so that the screen of a given target goes on the back stack above it.
        if (savedInstanceState == null) {
            showStartScreen();
            if (nav != null) {
                ReplaceInfoUtil.postInfoWithFlag(nav, nav.getFlag("root"));
            }
        }
    }

    /**
     * Shows the home screen as the root of the back stack.
     */
    public void showStartScreen() {
        Fragment home = Product.getInstance().createHomeFragment();
        if (home.getArguments() == null) {
            // the home list's arguments, as the favorites tabs give them: events of every type
            Bundle args = new Bundle();
            args.putStringArray("type", new String[0]);
            home.setArguments(args);
        }
        showFragment(home, LinkMode.MASTER, true, false);
    }

    private static Nav readNavigation(Intent intent) {
        Uri uri = intent.getData();
        if (uri == null) {
            uri = intent.getParcelableExtra("navigation");
        }
        return uri != null ? new Nav(uri) : null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Nav nav = readNavigation(intent);
        if (nav != null) {
            ReplaceInfoUtil.postInfo(nav);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerController.syncState();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The drawer registers on the bus when it is made, so only a restart registers it again.
        if (stopped) {
            drawerController.onStart();
            stopped = false;
        }
        for (LazyItem hook : hooks) {
            hook.onStart();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        for (LazyItem hook : hooks) {
            hook.onRestart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        current = new WeakReference<>(this);
        // While this screen shows, alerts are put up here rather than by starting the app.
        AndroidUtils.setEnabled(true);
        dialogLauncher.onResume();
        for (LazyItem hook : hooks) {
            hook.onResume();
        }
    }

    @Override
    protected void onPause() {
        AndroidUtils.setEnabled(false);
        dialogLauncher.onPause();
        for (LazyItem hook : hooks) {
            hook.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        drawerController.onStop();
        stopped = true;
        for (LazyItem hook : hooks) {
            hook.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        EventBus.unregister(this);
        drawerController.destroy();
        for (LazyItem hook : hooks) {
            hook.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        for (LazyItem hook : hooks) {
            hook.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // the window's title also replaces one that a screen put on the action bar itself
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerController.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (drawerController.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            drawerController.onHomePressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (drawerController.onBackPressed()) {
            return;
        }
        Fragment shown = getSupportFragmentManager().findFragmentById(ResourceIds.mainPane);
        if (shown instanceof BackPressHandler && ((BackPressHandler) shown).onBackPressed()
                || shown instanceof NavigationHost && ((NavigationHost) shown).handleBackPressed()) {
            return;
        }
        for (LazyItem hook : hooks) {
            if (hook.onBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onDrawerDismissed() {
        refreshActionBar();
    }

    /**
     * Shows the screen of a navigation target.
     */
    @Subscribe
    public void onTask(TaskWrapper task) {
        if (current.get() != this) {
            return;
        }
        Fragment fragment = task.createFragment();
        if (fragment == null) {
            // a route to an activity (as /login_linkedin) starts it
            if (task.getNav() != null && task.getNav().isActivity()) {
                Bundle args = new Bundle();
                NavigationBundle.putNavigation(task.getNav(), args);
                startActivity(new Intent(this, AndroidUtils.loadClass(task.getNav().getFragmentClassName())).putExtras(args));
            }
            return;
        }
        if (task.isRoot() && task.getNav() != null && getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // a root screen posted over other screens (a session's chat composer) opens on a back
            // stack of its own, which closes back to them
            task.getNav().setRoot(Boolean.TRUE);
            startActivity(new Intent(this, DualPanelActivity.class).setData(task.getNav().toUri()));
            return;
        }
        if (task.getNav() != null) {
            router.currentRoute = task.getNav();
        }
        showFragment(fragment, task.getLinkMode(), task.isRoot(), task.isInterstitial());
    }

    /**
     * Puts up the alert of a navigation target; its buttons lead on to the targets it names.
     */
    @Subscribe
    public void onNavTask(NavTask task) {
        if (current.get() != this) {
            return;
        }
        final Nav nav = task.getNav();
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(nav.getTitle())
                .setMessage(nav.getAlertMessage());
        String ok = TextUtils.isEmpty(nav.getAlertOk()) ? getString(android.R.string.ok) : nav.getAlertOk();
        builder.setPositiveButton(ok, (dialog, which) -> {
            Nav next = nav.getAlertNav();
            if (next == null && !TextUtils.isEmpty(nav.getAlertOkUrl())) {
                next = new Nav(Uri.parse(nav.getAlertOkUrl()));
            }
            if (next != null) {
                ReplaceInfoUtil.postInfo(next);
            }
        });
        if (!TextUtils.isEmpty(nav.getAlertCancel()) || !TextUtils.isEmpty(nav.getAlertCancelUrl())) {
            String cancel = TextUtils.isEmpty(nav.getAlertCancel()) ? getString(android.R.string.cancel) : nav.getAlertCancel();
            builder.setNegativeButton(cancel, (dialog, which) -> {
                if (!TextUtils.isEmpty(nav.getAlertCancelUrl())) {
                    ReplaceInfoUtil.postInfo(new Nav(Uri.parse(nav.getAlertCancelUrl())));
                }
            });
        }
        builder.show();
    }

    /**
     * A root screen clears the back stack; any other screen goes on it. A detail (SLAVE) screen
     * fills the second pane when the tablet layout shows one.
     */
    private void showFragment(Fragment fragment, LinkMode linkMode, boolean root, boolean interstitial) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.isStateSaved()) {
            return;
        }
        controllerBusy = true;
        if (root) {
            fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        int pane = ResourceIds.mainPane;
        if (LinkMode.SLAVE.equals(linkMode) && AndroidUtils.hasTabletPanel(this)) {
            pane = ResourceIds.secondaryPane;
            findViewById(pane).setVisibility(View.VISIBLE);
        }
        FragmentTransaction transaction = fm.beginTransaction().replace(pane, fragment);
        if (root) {
            transaction.commitNow();
        } else {
            if (interstitial || fm.findFragmentById(pane) != null) {
                transaction.addToBackStack(null);
            }
            transaction.commit();
        }
        EventBus.post(new DrawerRequest(Gravity.START, DrawerRequest.Action.close));
        getWindow().getDecorView().post(() -> controllerBusy = false);
    }

    public Router getRouter() {
        return router;
    }

    /**
     * Whether a screen change is under way.
     */
    public boolean isControllerBusy() {
        return controllerBusy;
    }

    /**
     * Has the action bar's menu built again after its look changed.
     */
    public void refreshActionBar() {
        supportInvalidateOptionsMenu();
    }

    public void setActionBarIcon(int iconResId) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        View customView = actionBar.getCustomView();
        ImageView logoView = customView != null ? (ImageView) customView.findViewById(R.id.actionbar_logo) : null;
        if (logoView != null) {
            logoView.setImageResource(iconResId);
        } else {
            actionBar.setLogo(iconResId);
        }
    }

    /**
     * Gives the action bar back its own look after a screen drew over it.
     */
    public void resetActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.setBackgroundDrawable(Theme.DrawableBuilder.of(this).setDefaultResource(R.drawable.actionbar_bg).build());
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.show();
        refreshActionBar();
    }
}
