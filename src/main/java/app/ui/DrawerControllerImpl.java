/*
 * Connects a DrawerLayout's start-side menu drawer to the activity's action bar, the navigation
 * menu presenter and an event bus. The constructor finds the views, builds the menu view and
 * presenter, registers on the bus, creates the drawer toggle, then applies the profile header,
 * menu background and a custom action bar view. Opening a drawer closes the opposite one and gives
 * the action bar its open look; closing restores it and tells the listener. DrawerRequest events
 * from the bus open, close or toggle non-end drawers and then set their lock mode, while lifecycle
 * calls register or unregister on the bus and attach or detach the toggle and presenter.
 */
package app.ui;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.ResourceUtils;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.services.AttendeeService;

import com.squareup.otto.Subscribe;
import bus.EventBus;
import app.config.AppConfig;
import core.DrawerController;
import events.DrawerRequest;
import app.navigation.NavigationComponent;
import app.menu.NavMenuItemPresenter;
import app.menu.NavMenuView;
import app.events2.Nav;
import res.R;
import app.util.AndroidUtils;
import app.util.ImageUtil;
import app.util.ReplaceInfoUtil;

/**
 * Drives the side menu drawer and the action bar state that goes with it.
 */
public class DrawerControllerImpl implements DrawerController {

	/**
	 * Created in setupDrawerToggle; its open and close callbacks drive onMenuOpened and
	 * onMenuClosed, and it also handles the home button and configuration changes.
	 */
	private ActionBarDrawerToggle drawerToggle;
	/**
	 * Set through setListener; onMenuClosed and onHomePressed call it without a null check, so it
	 * must be set before a drawer closes or home is pressed.
	 */
	private DrawerController.Listener listener;
	private final DualPanelActivity activity;
	private final DrawerLayout drawerLayout;
	private final ViewGroup menuContainer;
	private final NavMenuView menuView;
	private final NavMenuItemPresenter menuPresenter;

	public DrawerControllerImpl(DualPanelActivity activity) {
		this.activity = activity;
		drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		ActionBar actionBar = activity.getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}
		drawerLayout.addDrawerListener(drawerToggle);
		menuContainer = (ViewGroup) activity.findViewById(R.id.menu_container);
		// The presenter gets the router's current route once, at construction.
		Nav route = activity.getRouter().getCurrentRoute();
		NavigationComponent menuComponent = Product.getInstance().getComponent(NavigationComponent.class);
		menuView = new NavMenuView(menuComponent, activity, menuContainer);
		menuPresenter = new NavMenuItemPresenter(menuComponent, route);
		menuPresenter.attachView(menuView);
		// Asks over the bus for the end drawer to close; onDrawerOpenRequest skips END requests,
		// so this object never handles it itself.
		closeEndDrawer();
		EventBus.register(this);
		setupDrawerToggle();
		applyTheme();
		applyMenuBackground();
		setupCustomView(actionBar);
		// Posted so the check runs after the layout's pending work; a start drawer that is open at
		// that point still gets the open-state action bar.
		drawerLayout.post(() -> syncOpenState());
		setupOverlayIcon();
	}

	/**
	 * Runs when any drawer finishes opening and from syncOpenState. With the start drawer open,
	 * gravity becomes END and an open end drawer is closed; otherwise gravity stays START, which
	 * is not open, so nothing closes.
	 */
	private void onMenuOpened() {
		int gravity = Gravity.START;
		if (isDrawerOpen(Gravity.START)) {
			gravity = Gravity.END;
		}
		if (isDrawerOpen(gravity)) {
			drawerLayout.closeDrawer(gravity);
		}
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			// The themed open background is applied only when one exists, so the current
			// background is kept otherwise.
			Drawable background = Theme.DrawableBuilder.ofName("actionbar_open_bg").build();
			if (background != null) {
				actionBar.setBackgroundDrawable(background);
			}
			Drawable logo = Theme.getDrawable("actionbar_open_logo", true);
			if (logo == null) {
				logo = ContextCompat.getDrawable(activity, R.drawable.actionbar_logo);
			}
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
			View customView = actionBar.getCustomView();
			ImageView logoView = customView.findViewById(R.id.actionbar_logo);
			// If the current custom view has no logo view, the custom layout is inflated again and
			// the logo is looked up in the new view.
			if (logoView == null) {
				setupCustomView(actionBar);
				logoView = (ImageView) actionBar.getCustomView().findViewById(R.id.actionbar_logo);
			}
			logoView.setImageDrawable(logo);
		}
		activity.refreshActionBar();
	}

	/**
	 * Used by the constructor and reattach; fills the profile header, then reloads the menu
	 * through the presenter.
	 */
	private void applyTheme() {
		setupProfileHeader(Theme.getColor(activity, R.color.profile_header_text));
		menuPresenter.loadMenu();
	}

	private void setupCustomView(ActionBar actionBar) {
		if (actionBar != null) {
			// The custom layout fills the action bar from the start edge; onMenuOpened shows it
			// and onMenuClosed hides it again.
			ActionBar.LayoutParams params = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START);
			actionBar.setCustomView(LayoutInflater.from(activity).inflate(R.layout.actionbar_custom, null), params);
		}
	}

	private void applyMenuBackground() {
		// Themed menu background, falling back to the menu_bg colour resource.
		Drawable background = Theme.DrawableBuilder.of(Controller.getAppContext()).setDefaultResource(R.color.menu_bg).build();
		ResourceUtils.setBackground(menuContainer, background);
	}

	private void closeEndDrawer() {
		EventBus.post(new DrawerRequest(Gravity.END, DrawerRequest.Action.close));
	}

	private void setupOverlayIcon() {
		if (AppConfig.showOverlayIcon()) {
			ImageView iconView = activity.findViewById(R.id.overlay_icon);
			if (iconView != null) {
				iconView.setImageResource(R.drawable.overlay_icon);
				iconView.setVisibility(View.VISIBLE);
			}
		}
	}

	private ActionBar getActionBar() {
		return activity.getSupportActionBar();
	}

	/**
	 * Maps the action to open or close: open opens, toggle closes an open drawer and opens a
	 * closed one, and every other action closes. For example toggle on a closed start drawer opens
	 * it.
	 */
	private void handleDrawerRequest(DrawerRequest request) {
		boolean close;
		switch (request.action) {
			case open:
				close = false;
				break;
			case toggle:
				close = drawerLayout.isDrawerOpen(request.gravity);
				break;
			default:
				close = true;
				break;
		}
		if (close) {
			drawerLayout.closeDrawer(request.gravity);
		} else {
			drawerLayout.openDrawer(request.gravity);
		}
		// Posted after the open or close call; a request with lock set locks that side, any other
		// request unlocks it.
		drawerLayout.post(() -> updateLockMode(request));
	}

	private void setupDrawerToggle() {
		// Each callback lets the toggle update its own state through super first, then runs this
		// controller's open or close handling.
		drawerToggle = new ActionBarDrawerToggle(activity, drawerLayout, R.string.drawer_open, R.string.drawer_close) {
			@Override
			public void onDrawerOpened(View view) {
				super.onDrawerOpened(view);
				DrawerControllerImpl.this.onMenuOpened();
			}

			@Override
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				DrawerControllerImpl.this.onMenuClosed();
			}

			@Override
			public boolean onOptionsItemSelected(MenuItem item) {
				boolean handled = super.onOptionsItemSelected(item);
				// The keyboard is hidden only when the toggle consumed the item.
				if (handled) {
					AndroidUtils.hideKeyboard(DrawerControllerImpl.this.activity, DrawerControllerImpl.this.menuContainer);
				}
				return handled;
			}
		};
		drawerLayout.addDrawerListener(drawerToggle);
	}

	/**
	 * When the config hides the header nothing is changed; otherwise the header is shown, opens
	 * the event guide on click, and gets its icon, text colour, divider, photo, name and
	 * background.
	 */
	private void setupProfileHeader(int textColor) {
		View header = activity.findViewById(R.id.profile_header);
		if (AppConfig.showProfileHeader()) {
			header.setVisibility(View.VISIBLE);
			header.setOnClickListener(view -> openEventGuide(view));
			Drawable icon = Theme.getDrawableResource(activity, R.drawable.profile_header_icon);
			((ImageView) header.findViewById(R.id.profile_header_icon)).setImageDrawable(icon);
			((TextView) header.findViewById(R.id.profile_header_name)).setTextColor(textColor);
			ResourceUtils.setBackground(header.findViewById(R.id.profile_header_divider), Theme.DrawableBuilder.of(activity).setDefaultResource(R.color.profile_header_divider).build());
			Drawable placeholder = Theme.DrawableBuilder.of(activity).setDefaultResource(R.drawable.profile_photo_placeholder).build();
			ImageView photoView = header.findViewById(R.id.profile_header_photo);
			Attendee profile = AttendeeService.getInstance().getAttendee();
			// The photo loads only with a current attendee and the photo option on; otherwise the
			// photo view is removed from layout. Without an attendee the name is set to an empty
			// string.
			if (profile != null && AppConfig.showProfilePhoto()) {
				ImageUtil.ImageRequest.createFromString(photoView, profile.getPictureUrl()).setPlaceholder(placeholder).load();
			} else {
				photoView.setVisibility(View.GONE);
			}
			((TextView) header.findViewById(R.id.profile_header_name)).setText(profile != null ? profile.name() : "");
			// Header background uses the themed key menudrawer_pid_bg, with the profile_header_bg
			// colour as fallback.
			ResourceUtils.setBackground(header, Theme.DrawableBuilder.of(activity).addKey("menudrawer_pid_bg").setDefaultResource(R.color.profile_header_bg).build());
		}
	}

	private void updateLockMode(DrawerRequest request) {
		if (request.lock) {
			drawerLayout.setDrawerLockMode(1, request.gravity);
		} else {
			drawerLayout.setDrawerLockMode(0, request.gravity);
		}
	}

	/**
	 * Posts navigation to the event guide route.
	 */
	private static void openEventGuide(View view) {
		ReplaceInfoUtil.postInfo(new Nav("/event_guide"));
	}

	private void syncOpenState() {
		if (isDrawerOpen(Gravity.START)) {
			onMenuOpened();
		}
	}

	/**
	 * Restores the closed-state action bar: default background and logo, title shown, custom view
	 * hidden. Without an action bar it returns early and the listener is not told.
	 */
	private void onMenuClosed() {
		ActionBar actionBar = getActionBar();
		if (actionBar == null) {
			return;
		}
		actionBar.setBackgroundDrawable(Theme.DrawableBuilder.of(activity.getApplicationContext()).setDefaultResource(R.drawable.actionbar_bg).build());
		activity.setActionBarIcon(R.drawable.actionbar_logo);
		activity.refreshActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowCustomEnabled(false);
		listener.onDrawerDismissed();
	}

	@Override
	public void setListener(DrawerController.Listener listener) {
		this.listener = listener;
	}

	@Override
	public void onHomePressed() {
		// Home closes an open start drawer; only when that drawer is closed does the listener hear
		// a dismissal.
		if (drawerLayout.isDrawerOpen(Gravity.START)) {
			drawerLayout.closeDrawer(Gravity.START);
		} else {
			listener.onDrawerDismissed();
		}
	}

	@Override
	public boolean isDrawerOpen(int gravity) {
		return drawerLayout.isDrawerOpen(gravity);
	}

	@Override
	public void reattach() {
		// Reverses destroy: re-adds the toggle as drawer listener, reattaches the menu view and
		// reapplies header and menu.
		drawerLayout.addDrawerListener(drawerToggle);
		menuPresenter.attachView(menuView);
		applyTheme();
	}

	@Override
	public void refreshMenu() {
		menuView.refresh();
	}

	@Override
	public boolean onBackPressed() {
		// isDrawerVisible is also true while a drawer is partly on screen, so back closes a drawer
		// mid-slide; the start side is checked first, and true means back was consumed.
		if (drawerLayout.isDrawerVisible(Gravity.START)) {
			drawerLayout.closeDrawer(Gravity.START);
			return true;
		}
		if (drawerLayout.isDrawerVisible(Gravity.END)) {
			drawerLayout.closeDrawer(Gravity.END);
			return true;
		}
		return false;
	}

	@Override
	public void onStart() {
		// Paired with the unregister in onStop.
		EventBus.register(this);
	}

	@Override
	public void destroy() {
		// Bus registration is left to onStop; reattach restores the presenter and listener removed
		// here.
		drawerLayout.closeDrawer(Gravity.START);
		menuPresenter.detachView();
		drawerLayout.removeDrawerListener(drawerToggle);
	}

	@Override
	public void onStop() {
		EventBus.unregister(this);
	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {
		drawerToggle.onConfigurationChanged(configuration);
	}

	@Subscribe
	public void onDrawerOpenRequest(DrawerRequest request) {
		// Gravity.RIGHT is checked as well as END, so a LEFT request passes on like START.
		int gravity = request.gravity;
		// Requests for the end drawer are not handled here.
		if (gravity != Gravity.END && gravity != Gravity.RIGHT) {
			handleDrawerRequest(request);
		}
	}

	@Override
	public void syncState() {
		// Updates the toggle's home indicator to match the drawer's current state.
		drawerToggle.syncState();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// When the toggle handles the item, which it does for the home button, the end drawer is
		// also asked to close over the bus.
		if (drawerToggle.onOptionsItemSelected(item)) {
			closeEndDrawer();
			return true;
		}
		return false;
	}

}
