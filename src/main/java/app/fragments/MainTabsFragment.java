/*
 * Hosts a tab strip and view pager whose tabs come from a tab model, plus a bottom bar whose
 * buttons follow the type of the selected tab. On view creation it picks the notes tab model for
 * the "/notes" path and builds the pager from the navigation's object types. It then selects the
 * starting tab and, when signed in and configured to, requests a favorites, notes and lists sync.
 * Page changes, login, logout and favorite sync events rebuild the bottom bar. Each pager page is
 * a list fragment chosen from the tab's types and given the tab's settings as arguments.
 */
package app.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pritelor.core.model.Product;
import com.selbero.azimov.builders.RelativeDateFormatter;
import com.selbero.azimov.model.BottomBarItem;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.services.AttendeeService;
import com.selbero.azimov.services.FavoriteSync;
import com.selbero.azimov.services.ListSyncHandler;
import com.selbero.azimov.services.NoteSyncApi;
import com.selbero.azimov.view.BottomBarView;
import com.selbero.azimov.view.PagerSlidingTabStrip;

import app.social.types.LinkMode;

import app.util.ApiSupport;
import app.util.BottomBarLocator;
import app.util.TabStripStyler;

import app.screenview.ScreenViewTracker;
import app.screenview.UserFavoritesScreenView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.navigation.NavigationHost;

import app.config.AppConfig;

import tabs.ImageCache;
import tabs.TabsModel;

import app.events2.Nav;

import app.data2.NoteFavoritesDao;

import app.res.IntegerRes;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringRes;

import toast.Analytics;

import export.ExportHelper;

import com.squareup.otto.Subscribe;

public class MainTabsFragment extends BaseFragment
{
	private ViewPager pager;
	private PagerSlidingTabStrip tabStrip;
	/**
	 * Defaults to the shared tab model; onViewCreated may swap in the notes model before the pager
	 * is built.
	 */
	private ImageCache tabsModel = ImageCache.getInstance();

	/**
	 * Add export faves button.
	 *
	 * @param barView the button
	 */
	private void addExportFavesButton(final BottomBarView barView)
	{
		// When export-all is disabled this returns before the removal below, so a button added
		// earlier stays as it was.
		if(!AppConfig.isFavoritesNavbarExportAll())
		{
			return;
		}

		// Each add method removes its button by tag before building it, so repeated refreshes
		// replace the button instead of adding a second one.
		barView.removeButtonByTag("BtnExportFaves");
		barView.setVisibility(View.VISIBLE);
		new BottomBarItem.BarItemBuilder(getString(StringRes.exportFavorites), null).setClickAction(
				this::showExportDialog).setTag("BtnExportFaves").setBarView(barView).build();
	}

	/**
	 * Add export notes button.
	 *
	 * @param barView the button
	 */
	private void addExportNotesButton(final BottomBarView barView)
	{
		if(!AppConfig.isExportNoteGlobalEnabled())
		{
			return;
		}

		barView.removeButtonByTag("BtnExportNotes");
		barView.setVisibility(View.VISIBLE);
		new BottomBarItem.BarItemBuilder(getString(StringRes.exportNotes), null).setClickAction(
				this::openNotesExport).setTag("BtnExportNotes").setBarView(barView).build();
	}

	/**
	 * Add logout button.
	 *
	 * @param barView the button
	 */
	private void addLogoutButton(final BottomBarView barView)
	{
		final AttendeeService attendeeService = AttendeeService.getInstance();
		barView.removeButtonByTag("BtnLogout");
		// The logout button is always removed first and is added back only when authenticated,
		// allowed by config and isLoggedIn agrees. isLoggedIn asks the same service unless a
		// subclass overrides it.
		if(attendeeService.isAuthenticated() &&
		   AppConfig.isSyncShowLogoutInBottombar() && isLoggedIn())
		{
			barView.setVisibility(View.VISIBLE);
			new BottomBarItem.BarItemBuilder(getString(StringRes.logout), null).setClickAction(
					MainTabsFragment::logout).setTag("BtnLogout").setBarView(barView).build();
		}
	}

	/**
	 * Add sync button.
	 *
	 * @param barView the button
	 * @param tabItem the current tab item
	 */
	private void addSyncButton(BottomBarView barView, TabsModel.TabItem tabItem)
	{
		barView.removeButtonByTag("BtnSync");
		// The bar is made visible before the early returns, so it shows even when no sync button
		// is added.
		barView.setVisibility(View.VISIBLE);

		if(!isLoggedIn() || AppConfig.isHideSyncFavoritesButton())
		{
			return;
		}
		// Friend tabs never get a sync button, even when signed in.
		if(TextUtils.equals(tabItem.getTabType(), "friend"))
		{
			return;
		}

		if(!FavoriteSync.getInstance().isSyncSupported())
		{
			return;
		}

		String syncText = getString(StringRes.syncFavorites);
		SpannableStringBuilder fullText = new SpannableStringBuilder(syncText);

		// The last sync time is looked up per object type, so tabs of different types can show
		// different times.
		Date lastSyncDate = FavoriteSync.getInstance().getLastSyncTimestamp(tabItem.getObjType());

		if(lastSyncDate != null)
		{
			// Builds a relative text for the span from the last sync to now. The pattern, for
			// example "March 05 at 3:07 PM", is the date format given to the formatter, and days
			// are its limit unit.
			String dateText = new RelativeDateFormatter.Builder().setDateFormat(
					new SimpleDateFormat("MMMM dd 'at' h:mm a", Locale.getDefault())).setLimit(
					RelativeDateFormatter.RelativeUnit.DAYS).setBaseTime(
					lastSyncDate.getTime()).build().format(System.currentTimeMillis());

			fullText.append("\n");
			fullText.append(getString(StringRes.lastSynced, dateText));
			// Only the appended line is shrunk to 75%. The span starts at syncText.length() + 1,
			// just past the newline, and runs to the end. For a 14-character label it covers index
			// 15 onward.
			fullText.setSpan(new RelativeSizeSpan(0.75f), syncText.length() + 1, fullText.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		new BottomBarItem.BarItemBuilder(fullText, null).setClickAction(this::syncFavorites)
				.setTag("BtnSync").setBarView(barView).build();
	}

	public static Fragment createEventsFragment()
	{
		// Event tabs and tabs with an unrecognised object type both get this product home
		// fragment.
		return Product.getInstance().createHomeFragment();
	}

	/**
	 * Stores each checkbox change in the shared array that the positive button later reads.
	 */
	private static void setChoice(
			boolean[] checked,
			DialogInterface dialog,
			int position,
			boolean isChecked)
	{
		checked[position] = isChecked;
	}

	private void exportSelected(
			boolean[] checked,
			ArrayList<TabsModel.TabItem> export,
			DialogInterface dialog,
			int b)
	{
		final ArrayList<TabsModel.TabItem> items = new ArrayList<>();
		// checked and export share indexes because both were filled by the same filtered loop. If
		// nothing is ticked, an empty list goes to the export helper.
		for(int i = 0; i < checked.length; i++)
		{
			if(checked[i])
			{
				items.add(export.get(i));
			}
		}

		ExportHelper.export(getContext(), items);
	}

	private static void ignoreClick(DialogInterface dialog, int b)
	{
	}

	private void showExportDialog()
	{
		ArrayList<TabsModel.TabItem> export = new ArrayList<>();
		ArrayList<CharSequence> tabKeys = new ArrayList<>();

		// Don't include notes or friends in export
		TabsPagerAdapter fragmentAdapter = (TabsPagerAdapter) pager.getAdapter();
		int max = fragmentAdapter.getCount();
		// Friend and note tabs are skipped, so export and tabKeys stay parallel, with one entry
		// per eligible tab.
		for(int i = 0; i < max; i++)
		{
			TabsModel.TabItem item = fragmentAdapter.getItemInfo(i);
			final String type = item.getTabType();
			if(!type.equals("friend") && !type.equals("note"))
			{
				export.add(item);
				tabKeys.add(item.getName());
			}
		}

		int count = tabKeys.size();
		// With zero or one eligible tab no dialog is shown, and that list, possibly empty, is
		// exported directly.
		if(count > 1)
		{
			// Every box starts unchecked, so the user must tick each tab to export.
			boolean[] checked = new boolean[count];
			for(int c = 0; c < count; c++)
			{
				checked[c] = false;
			}

			// Show export dialog if we have more then one tab
			// eligible for export.
			new AlertDialog.Builder(getActivity()).setTitle(StringRes.exportTitle).setMultiChoiceItems(
					tabKeys.toArray(new CharSequence[count]), checked,
					(d, p, c) -> setChoice(checked, d, p, c)).setPositiveButton(StringRes.ok,
					(d, id) -> exportSelected(checked, export, d, id)).setNegativeButton(
					StringRes.cancel, MainTabsFragment::ignoreClick).create().show();
		}
		else
		{
			ExportHelper.export(getContext(), export);
		}
	}
	private void openNotesExport()
	{
		// Sharing every note is handed to the notes store, with the activity as context.
		NoteFavoritesDao.shareAllNotes(getActivity());
	}

	private static void logout()
	{
		// While favorite sync is enabled, logout is refused with a toast instead of being
		// performed.
		if(FavoriteSync.getInstance().enabled)
		{
			Analytics.toast().setMessage(StringRes.logoutUnavailable).show();
		}
		else
		{
			AttendeeService.getInstance().performLogout();
		}
	}

	private void syncFavorites()
	{
		// Nothing happens when the network check fails.
		if(!ApiSupport.requireNetwork())
		{
			return;
		}

		final AttendeeService attendeeService = AttendeeService.getInstance();
		if(attendeeService.isAuthenticated())
		{
			// Signed-in users sync at once. Others are asked to log in with a null callback, and
			// no sync is started here.
			resetAttendeeData();
		}
		else
		{
			attendeeService.requireLogin(getActivity(), null);
		}
	}

	/**
	 * Request a sync of favorites, notes and lists.
	 */
	private void resetAttendeeData()
	{
		// Three separate requests: favorites with a null argument, then notes and lists through
		// their own product components.
		FavoriteSync.getInstance().sync(null);
		Product.getInstance().getComponent(NoteSyncApi.class).requestSync();
		Product.getInstance().getComponent(ListSyncHandler.class).sync();
	}

	/**
	 * Apply bottom toolbar settings based on current tab.
	 * <p>
	 * Sync, logout and favorites export buttons are added on "fav", "meeting" and
	 * "friend" tabs, the notes export button on "note" tabs.
	 */
	protected void refreshBottomBar()
	{
		final View container = getView();

		// The bottom bar is looked up from the current view on every refresh rather than being
		// stored.
		BottomBarView bottomBar = BottomBarLocator.find(container, ResourceIds.bottomBar);
		if(bottomBar != null)
		{
			bottomBar.updateColors();
		}

		// Based on current tab types we need to show different actions.
		final int currentTab = pager.getCurrentItem();
		// The current page's tab type decides the buttons. Types other than fav, meeting, friend
		// and note leave the bar as it was, apart from its colours.
		TabsModel.TabItem item = ((TabsPagerAdapter) pager.getAdapter()).getItemInfo(currentTab);

		// Add sync and logout options to 'fav', 'meeting' and 'friend' tabs only.
		if(TextUtils.equals(item.getTabType(), "fav") ||
		   TextUtils.equals(item.getTabType(), "meeting") ||
		   TextUtils.equals(item.getTabType(), "friend"))
		{
			// The notes-export button is removed here and the other three in the note branch, so
			// moving between tab kinds swaps one button set for the other.
			bottomBar.removeButtonByTag("BtnExportNotes");
			addSyncButton(bottomBar, item);
			addLogoutButton(bottomBar);

			addExportFavesButton(bottomBar);
		}
		else if(TextUtils.equals(item.getTabType(), "note"))
		{
			bottomBar.removeButtonByTag("BtnSync");
			bottomBar.removeButtonByTag("BtnLogout");
			bottomBar.removeButtonByTag("BtnExportFaves");
			addExportNotesButton(bottomBar);
		}
	}

	@Override
	public void setLinkMode(LinkMode linkMode)
	{
		super.setLinkMode(linkMode);

		// Propagate linkMode to embedded components
		// that are instances of NavigationHost.
		final List<Fragment> activeFragment = getChildFragmentManager().getFragments();
		// Only children that are navigation hosts receive the new link mode; all other children
		// are skipped.
		if(activeFragment != null)
		{
			for(Fragment child : activeFragment)
			{
				if(child instanceof NavigationHost)
				{
					((NavigationHost) child).setLinkMode(linkMode);
				}
			}
		}
	}

	protected boolean isLoggedIn()
	{
		return AttendeeService.getInstance().isAuthenticated();
	}

	protected void setupPager()
	{
		final Nav navigation = getNavigation();
		TabsPagerAdapter adapter = new TabsPagerAdapter(getChildFragmentManager(), tabsModel,
				navigation);
		// The adapter must be on the pager before the tab strip binds to it through setViewPager.
		pager.setAdapter(adapter);

		tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				// Each page selection rebuilds the bottom bar for the newly shown tab.
				refreshBottomBar();
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels)
			{
			}
		});

		// Tab titles are shown in upper case when the theme value is 1.
		final int allCapsValue = Theme.DimenBuilder.of(getSafeContext()).setDefaultResource(
				IntegerRes.tabAllCaps).resolveInteger();
		tabStrip.setAllCaps(allCapsValue == 1);
		tabStrip.setViewPager(pager);
		TabStripStyler.applyDefaultStyle(tabStrip);

		tabStrip.setShouldExpand(true);

		// The start index is the navigation's selected tab. It is replaced by the first tab whose
		// type matches the navigation's tab type, when that match is at index 1 or above.
		int tabIndex = navigation.getSelectedTab();
		final String tabType = navigation.getTab();

		int indexByType = -1;
		for(int i = 0; i < adapter.getCount() && indexByType < 0; i++)
		{
			if(TextUtils.equals(adapter.getItemInfo(i).getTabType(), tabType))
			{
				indexByType = i;
			}
		}
		// On such a match, the tab type is cleared on the navigation object so it is not applied
		// from there again.
		if(indexByType > 0)
		{
			// Reset 'tab' argument
			navigation.setTab("");
			tabIndex = indexByType;
		}

		// Negative indexes fall back to the first tab.
		if(tabIndex < 0)
		{
			tabIndex = 0;
		}
		pager.setCurrentItem(tabIndex);

		// Builds the bar for the starting tab; the page listener handles later changes.
		refreshBottomBar();
	}

	protected void postNavigationEvent()
	{
		// Screen views are tracked only when navigation data and a context exist. onResume calls
		// this each time the fragment returns.
		if(getNavigation() != null && getContext() != null)
		{
			ScreenViewTracker.trackScreenView(new UserFavoritesScreenView(getNavigation()));
		}
	}

	@Subscribe
	public void onAttendeeLogin(AttendeeService.LoginEvent event)
	{
		refreshBottomBar();
	}

	@Subscribe
	public void onAttendeeLogout(AttendeeService.LogoutOptions event)
	{
		refreshBottomBar();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Registers with the event bus so the login, logout and favorite sync handlers receive
		// events.
		enableEventBus();
	}

	@Nullable
	@Override
	public View onCreateView(
			LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState)
	{
		return inflater.inflate(LayoutIds.mainTabs, container, false);
	}

	@Subscribe
	public void onFavoriteSyncFinished(FavoriteSync.FavoriteSyncEvent event)
	{
		// Only events whose value is true trigger a refresh.
		if(event.getValue())
		{
			refreshBottomBar();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		postNavigationEvent();
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		pager = view.findViewById(ResourceIds.viewPager);
		tabStrip = view.findViewById(ResourceIds.tabStrip);
		// the notes screen shows the note tabs
		if("/notes".equals(getNavigation().getPath()))
		{
			// The notes model replaces the default before setupPager reads tabsModel.
			tabsModel = ImageCache.getNotesInstance();
		}

		// Without a tab model, neither the pager nor the sync on load is set up.
		if(tabsModel != null)
		{
			setupPager();

			// Sync when entering this view if authenticated and configured to do so.
			final AttendeeService attendeeService = AttendeeService.getInstance();
			if(attendeeService.isAuthenticated() &&
			   AppConfig.isFavoriteViewSyncOnload())
			{
				resetAttendeeData();
			}
		}
	}

	@Override
	public LinkMode getLinkMode()
	{
		// Reports the master mode; setLinkMode passes any new mode down to child navigation hosts.
		return LinkMode.MASTER;
	}

	/**
	 * Builds one list fragment per tab of the model, restricted to the navigation's object types
	 * read once in the constructor.
	 */
	public static class TabsPagerAdapter extends FragmentStatePagerAdapter
	{
		private final ImageCache tabsProvider;
		String[] types;
		Nav navigation;

		public TabsPagerAdapter(
				FragmentManager fm,
				ImageCache tabsProvider,
				Nav navigation)
		{
			// Behaviour value 1 is resume-only-current-fragment, so only the visible page reaches
			// the resumed state.
			super(fm, 1);
			this.tabsProvider = tabsProvider;
			this.types = navigation.getObjTypes();
			this.navigation = navigation;
		}

		@Override
		public int getCount()
		{
			return tabsProvider.getTabCount(types);
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return tabsProvider.getTabTitle(position, types);
		}

		@Override
		public Fragment getItem(int position)
		{
			Fragment f;

			TabsModel.TabItem item = tabsProvider.getTab(position, types);
			String objType = item.getObjType();
			// Arrays.asList needs a non-null types array. Meeting tabs, or tabs whose types
			// include "m", get the calendar list. Other tabs are matched by the "note" tab type
			// first, then by object type.
			List<String> purpose = Arrays.asList(item.getTypes());

			// Check if this is a 'calendar' list.
			if(!item.getTabType().equals("meeting") && !purpose.contains("m"))
			{
				// Otherwise we've got some sort of normal list
				if(item.getTabType().equals("note"))
				{
					f = new ListContentFragment();
				}
				else if(objType.equalsIgnoreCase("event"))
				{
					f = createEventsFragment();
				}
				else if(objType.equalsIgnoreCase("venue"))
				{
					f = new SimpleListFragment();
				}
				else if(objType.equalsIgnoreCase("event_type"))
				{
					f = new NetworkListFragment();
				}
				else if(objType.equalsIgnoreCase("attendee"))
				{
					f = new AttendeeListFragment();
				}
				else
				{
					// Unknown object types fall back to the same home fragment as events.
					f = createEventsFragment();
				}
			}
			else
			{
				// Create calendar fragment
				f = new CalendarListFragment();
			}

			// Pass data arguments to the fragments.
			final Bundle arguments = new Bundle();

			// Every chosen fragment gets the same argument keys: types, max degree, force-login
			// flag, navigation Uri and empty-state texts. AttendeeListFragment, for one, reads its
			// filter from "type".
			final String[] t = item.getTypes();
			final int maxDegree = item.getMaxDegree();
			final boolean forceLogin = item.isForceLogin();
			final String emptyTitle = item.getEmptyTitle();
			final String emptyMessage = item.getEmptySubtitle();
			arguments.putStringArray("type", t);
			arguments.putInt("max_degree", maxDegree);
			arguments.putBoolean("force_login", forceLogin);
			// Navigation travels as a Uri under "navigation", the key that BasicMapFragment reads
			// back.
			arguments.putParcelable("navigation", navigation.toUri());
			arguments.putString("empty_view_title", emptyTitle);
			arguments.putString("empty_view_subtitle", emptyMessage);

			f.setArguments(arguments);
			return f;
		}

		/**
		 * Uses the same provider lookup as getItem, so an index here matches the pager page at
		 * that position.
		 */
		public TabsModel.TabItem getItemInfo(final int position)
		{
			return tabsProvider.getTab(position, types);
		}
	}
}
