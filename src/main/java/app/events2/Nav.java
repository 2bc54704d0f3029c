/*
 * Maps app navigation targets, each a route path plus a map of string parameters, onto the screen
 * that shows them, and writes them back out as URLs. initRoutes must run first: it fills the
 * static route, alias and parameter-alias tables and reads the URL scheme, and every constructor
 * resolves its path against those tables. A Nav can be built from a path, a data object or a Uri.
 * Each then merges extra parameters from ScreenHelper and may be moved onto the "/tabs" route.
 * Later createFragment, resolveModel, buildUrl and createPendingIntent read the same parameter map
 * to open the screen, find its model or rebuild a link.
 */
package app.events2;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.TaskStackBuilder;
import androidx.fragment.app.Fragment;

import com.pritelor.core.fragment.DebugFragment;
import com.selbero.azimov.Controller;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.Loader;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.ModelSetup;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.Venue;

import barcode.AdvertisingBannerObject;

import app.util.AndroidUtils;
import app.util.ArrayUtils;
import app.util.JsonArrayUtils;
import app.util.LocationUtils;
import app.util.LogUtil;
import app.util.ModelUtil;
import app.util.NavigationBundle;

import extensions.AttendeeObject;
import app.config.AppConfig;
import app.core.SyncPrefs;
import app.res.StringRes;
import app.dorrivo.DorriVoFragment;
import dorrivo.DatabaseHolder;
import app.search.SearchTabFragmentFactory;
import app.search2.EventSearchFragment;
import app.search2.FragmentFactoryAdapter;

import app.fragments.AboutFragment;
import app.fragments.ActionLinksFragment;
import app.fragments.AgendaListFragment;
import app.fragments.AttendeeTabsFragment;
import app.fragments.BadgeScannerFragment;
import app.fragments.CategoryListFragment;
import app.fragments.ComposeMessageFragment;
import app.fragments.DiscoverFragment;
import app.fragments.EventCategoryFragment;
import app.fragments.FavoritesFragment;
import app.fragments.FeedFragment;
import app.fragments.FeedbackPagerFragment;
import app.fragments.ImageDetailFragment;
import app.fragments.ImageFragment;
import app.inbox.ui.RichPushInboxFragment;
import app.fragments.IndexListFragment;
import app.fragments.InterstitialFragment;
import app.fragments.MainTabsFragment;
import app.fragments.MapFragment;
import app.fragments.MessageThreadFragment;
import app.fragments.MyProfileFragment;
import app.fragments.PollListFragment;
import app.fragments.PostMessageFragment;
import app.fragments.PresenterFragment;
import app.fragments.RolesListFragment;
import app.fragments.ScannerFragment;
import app.fragments.SearchFragment;
import app.fragments.SerialsFragment;
import app.fragments.SessionFragment;
import app.fragments.SettingsFragment;
import app.fragments.TabbedContainerFragment;
import app.fragments.TabbedPagerFragment;
import app.fragments.VenueCategoryFragment;
import app.fragments.VenueListFragment2;
import app.fragments.VideoFragment;
import app.fragments.VideoFragment2;
import app.fragments.WebViewFragment;
import app.fragments.DirectMessagesFragment;

import venues.RadarFragment;
import createaccount.CreateAccountFragment;
import tags.TagsFragment;
import game.GameFragment;
import game.GameFragment2;
import game.GameRulesFragment;
import game.LeaderboardFragment;
import login.LoginFragment;
import dialogs.LogoutDialogFragment;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Nav implements Serializable
{
	/**
	 * Lets a route build its own fragment; if create returns null, createFragment falls back to
	 * instantiating the route's class by reflection.
	 */
	public interface FragmentFactory
	{
		Fragment create(Nav nav);
	}

	/**
	 * Route templates keyed by their alias-resolved path. Lookups here use the exact key, so an
	 * alias such as "/info" is not itself a key.
	 */
	private static HashMap<String, Nav> routes        = new HashMap<String, Nav>();
	/**
	 * Reverse lookup from class name to route. A class registered under several paths keeps only
	 * the last one: MainTabsFragment is registered for "/favorites" and then "/notes", so forClass
	 * returns a "/notes" nav.
	 */
	private static HashMap<String, Nav> routesByClass = new HashMap<String, Nav>();
	/**
	 * One-step alias table: resolveAlias follows a single entry, so an alias that points at
	 * another alias is not followed further.
	 */
	private static HashMap<String, String> pathAliases      = new HashMap<String, String>();
	private static HashMap<String, String> paramAliases     = new HashMap<String, String>();
	/**
	 * Stays empty until initRoutes reads it from resources; while empty, buildUrl writes URLs with
	 * no scheme prefix.
	 */
	private static String scheme                            = "";

	private String path;
	/**
	 * Only the Uri constructor sets this; every other construction path leaves it as "", and
	 * copies do not carry it over.
	 */
	private String host                       = "";
	/**
	 * Every parameter is stored as a string, so typed getters parse on each read and typed setters
	 * format on each write.
	 */
	private HashMap<String, String> params    = new HashMap<String, String>();
	private String fragmentClassName;
	/**
	 * Tri-state cache for isActivity: null means the class has not been checked yet.
	 */
	private Boolean isActivityCache           = null;
	private FragmentFactory fragmentFactory;
	/**
	 * Set when a Uri path began with "/custom"; buildUrl puts that prefix back in front of the
	 * path.
	 */
	private boolean custom;
	private boolean fromUri;

	public static void registerPath(String path, String className)
	{
		register(path, className, null);
	}

	/**
	 * The template's path goes through resolveAlias in the constructor, so the route is stored
	 * under the alias target if the given path is already an alias key. A null class name still
	 * gives a route, but one with no class-name lookup and no fragment class.
	 */
	private static void register(String path, String className, FragmentFactory factory)
	{
		final Nav nav = new Nav(path, className, null, factory, false);
		routes.put(nav.getPath(), nav);

		if (className != null)
			routesByClass.put(className, nav);
	}

	public static void addAlias(String alias, String path)
	{
		pathAliases.put(alias, path);
	}

	/**
	 * Returns the path unchanged when it is null or has no alias, so unknown paths pass through as
	 * given.
	 */
	private static String resolveAlias(String path)
	{
		String alias = path == null ? null : pathAliases.get(path);
		return alias != null ? alias : path;
	}

	/**
	 * Removes every "android_" substring before the single alias lookup, e.g. "android_url"
	 * becomes "url" and then "target_url".
	 */
	private static String resolveParamAlias(String key)
	{
		key = key == null ? null : key.replace("android_", "");
		String alias = key != null ? paramAliases.get(key) : null;
		return alias != null ? alias : key;
	}

	/**
	 * Must run before any Nav is built from a path or Uri, otherwise route lookups find nothing
	 * and the new nav has no fragment class or factory. Aliases added here are read only when a
	 * Nav is constructed, so entries added later affect only navs built after them.
	 */
	public static void initRoutes(Context ctx)
	{
		scheme = ctx.getResources().getString(StringRes.url_scheme);
		
		registerPath("/about", AboutFragment.class.getName());
		addAlias("/info", "/about");
		
		registerPath("/action_link", null);
		registerPath("/action_links", ActionLinksFragment.class.getName());
		addAlias("/action_tiles", "/action_links");
		
		registerPath("/around_me", RadarFragment.class.getName());
		addAlias("/attendee_around_me", "/around_me");
		
		registerPath("/attendee_list", CategoryListFragment.class.getName());
		addAlias("/attendee_table", "/attendee_list");
		
		registerPath("/attendee_category", AttendeeTabsFragment.class.getName());
		addAlias("/attendee_message", "/inbox");
	
		registerPath("/attendees", AttendeeTabsFragment.class.getName());
		
		registerPath("/barcode_viewer", AdvertisingBannerObject.class.getName());
		registerPath("/barcode_scanner", ScannerFragment.class.getName());
		registerPath("/beacon_debug", DorriVoFragment.class.getName());
		registerPath("/beacon_debug_status", DatabaseHolder.class.getName());
		registerPath("/create_account", CreateAccountFragment.class.getName());
		
		registerPath("/data_sets", "PidPickerVC");
		addAlias("/data_set_categories", "/data_sets");

		registerPath("/debug", DebugFragment.class.getName());
		addAlias("/xomo_debug", "/debug");
		
		registerPath("/discover", DiscoverFragment.class.getName());
		
		registerPath("/event_category", EventCategoryFragment.class.getName());
		addAlias("/event_categories", "/event_category");
		
		addAlias("/data_set_category", "/event_guide");
		
		registerPath("/events", AgendaListFragment.class.getName());
		addAlias("/events_az", "/events");
		addAlias("/events_list", "/events");
		
		registerPath("/sessions_with_polls", PollListFragment.class.getName());

		registerPath("/favorites", MainTabsFragment.class.getName());
		registerPath("/feedback", FeedbackPagerFragment.class.getName());
		addAlias("/incomplete_feedback", "/feedback");
		addAlias("/feedback_favorites", "/feedback");
		addAlias("/session_evaluation", "/feedback");
		
		registerPath("/game", GameFragment2.class.getName());
		registerPath("/game_action", GameFragment.class.getName());
		registerPath("/game_rules", GameRulesFragment.class.getName());
		registerPath("/leaderboard", LeaderboardFragment.class.getName());
		
		registerPath("/psn_message", MessageThreadFragment.class.getName());
		
		registerPath("/html", WebViewFragment.class.getName());
		addAlias("/web", "/html");
		
		registerPath("/inbox", RichPushInboxFragment.class.getName());

		addAlias("/event_type", "/index");
		registerPath("/index_category", SerialsFragment.class.getName());
		addAlias("/event_type_category", "/index_category");
		addAlias("/event_type_categories", "/index_category");
		addAlias("/index_categories", "/index_category");
		registerPath("/indexes", IndexListFragment.class.getName());
		addAlias("/event_types", "/indexes");
		
		registerPath("/interstitial_video", VideoFragment.class.getName());
		registerPath("/interstitial_image", InterstitialFragment.class.getName());
		
		registerPath("/intro", "IntroVC");

		registerPath("/login", LoginFragment.class.getName());
		registerPath("/logout", SessionFragment.class.getName());
		registerPath("/logout_dialog", LogoutDialogFragment.class.getName());
		
		registerPath("/map", VenueListFragment2.class.getName());
		registerPath("/internal_map_detail", MapFragment.class.getName());
		
		registerPath("/messages", DirectMessagesFragment.class.getName());
		
		registerPath("/my_profile", MyProfileFragment.class.getName());
		addAlias("/my_attendee", "/my_profile");
		registerPath("/notes", MainTabsFragment.class.getName());
		
		addAlias("/passwordless_login", "/login");
		addAlias("/magic-link", "/login");
		registerPath("/psn_post", PostMessageFragment.class.getName());
		registerPath("/psn", FeedFragment.class.getName());
		
		registerPath("/roles", RolesListFragment.class.getName());
		registerPath("/scanner", BadgeScannerFragment.class.getName());

		register("/search", TabbedContainerFragment.class.getName(), new SearchTabFragmentFactory());
		register("/search_results", EventSearchFragment.class.getName(), new FragmentFactoryAdapter());
		
		registerPath("/session_live_stream_compose", ComposeMessageFragment.class.getName());

		registerPath("/settings", SettingsFragment.class.getName());
		addAlias("/preferences", "/settings");

		registerPath("/tabs", TabbedPagerFragment.class.getName());
		registerPath("/tags", TagsFragment.class.getName());
		registerPath("/tags_list", PresenterFragment.class.getName());
		registerPath("/tags_selection", SearchFragment.class.getName());

		registerPath("/venue_category", VenueCategoryFragment.class.getName());
		addAlias("/venue_categories", "/venue_category");
		
		registerPath("/venues", FavoritesFragment.class.getName());
		registerPath("/video", VideoFragment2.class.getName());
		registerPath("/view_image", ImageDetailFragment.class.getName());
		registerPath("/zoom_image", ImageFragment.class.getName());

		// Several incoming keys share one stored key: "url", "home_url" and "bundle_filename" all
		// land in "target_url". When more than one arrives, the last one written wins.
		paramAliases.put("default_search_term", "search_query");
		paramAliases.put("obj_type", "obj_types");
		paramAliases.put("type", "obj_types");
		paramAliases.put("url", "target_url");
		paramAliases.put("home_url", "target_url");
		paramAliases.put("bundle_filename", "target_url");
		paramAliases.put("nav_title", "title");
		paramAliases.put("show_browser_controls", "web_custom_buttons");
	}

	/**
	 * Builds a route template; intParams, when given, becomes the parameter map itself rather than
	 * a copy of it.
	 */
	private Nav(String path, String className, HashMap<String, String> intParams, FragmentFactory fragmentFactory, boolean isUri)
	{
		this.path = resolveAlias(path);
		this.fragmentClassName = className;
		this.fragmentFactory = fragmentFactory;

		if (intParams != null)
			this.params = intParams;
		
		this.fromUri = isUri;
	}

	/**
	 * Order matters: extras are merged before the tab redirect, so a "tabs" parameter supplied by
	 * ScreenHelper's query params stops a second tab lookup and still moves the nav to "/tabs".
	 */
	public Nav(String query)
	{
		this.fragmentClassName = fragmentClassOf(this.path = resolveAlias(query));
		this.fragmentFactory = factoryOf(this.path);
		this.fromUri = false;
		mergeExtras();
		applyTabRedirect();
	}

	/**
	 * The object's serial string is written both as "serial" and as "wildcard_serial"; an empty
	 * serial removes both keys.
	 */
	public Nav(String path, DataObject dataObj)
	{
		this(path);

		this.setObjTypes(new String[] { dataObj.getType() });
		this.setSerial(dataObj.getSerialString());
		this.setWildcardSerial(dataObj.getSerialString());
	}

	/**
	 * Copy used for route lookups and snapshots. The parameter map is copied so that edits never
	 * reach the shared template in routes, while host, custom and the activity cache start fresh.
	 */
	private Nav(Nav orig)
	{
		copyFrom(orig);
	}

	private void copyFrom(Nav other)
	{
		this.path = other.path;
		this.fragmentClassName = other.fragmentClassName;
		this.params = new HashMap<String, String>(other.params);
		this.fragmentFactory = other.fragmentFactory;
		this.fromUri = other.fromUri;
	}

	private boolean hasFlag(String param)
	{
		return getFlag(param);
	}

	public String getParam(String param)
	{
		String val = this.params.get(param);
		return val != null ? val : "";
	}

	public int getIntParam(String param)
	{
		return this.getIntParamOr(param, -1);
	}

	/**
	 * Tries a model built from the path first, then the first entry of obj_types as a table name,
	 * then as a type code. Any further types are ignored.
	 */
	private DataObject findModel(long serial)
	{
		String[] types     = getObjTypes();
		String type        = types != null && types.length != 0 ? types[0] : null;
		DataObject dataObj = dataObj = DataObject.createFromPath(this.path, serial);
		
		if (dataObj == null && !TextUtils.isEmpty(type))
		{
			dataObj = ModelUtil.createModelForTable(type, serial);

			if (dataObj == null)
				dataObj = DataObject.createFromCode(type, serial);
		}

		return dataObj;
	}

	/**
	 * Returns -1 both for a missing value and for one that is not numeric; the latter is also
	 * logged.
	 */
	private long parseLong(String value)
	{
		if (!((TextUtils.isEmpty(value))))
		{
			try
			{
				return Long.parseLong(value);
			}
			catch (NumberFormatException e)
			{
				LogUtil.logWarningOrError("com.selbero.azimov.Nav", "invalid param to long", e);
			}
		}

		return -1;
	}

	private void putInt(String key, int val)
	{
		this.params.put(key, Integer.toString(val));
	}

	/**
	 * Writes "true" or "false". getFlagOr treats any non-empty value as set, so a stored "false"
	 * overrides the caller's default, e.g. setCanGoBack(false) makes canGoBack() return false
	 * rather than its default of true.
	 */
	private void putBoolean(String key, boolean value)
	{
		this.params.put(key, String.valueOf(value));
	}

	/**
	 * Unlike putBoolean, a false value removes the key, so later reads fall back to the caller's
	 * default.
	 */
	private void putFlag(String key, boolean value)
	{
		if (value)
			this.params.put(key, "1");
		else
			this.params.remove(key);
	}

	/**
	 * Null or empty removes the key, so params.get returns null afterwards and getParam returns
	 * "".
	 */
	private void putString(String key, String value)
	{
		if (TextUtils.isEmpty(value))
		{
			this.params.remove(key);
		}
		else
			this.params.put(key, value);
	}

	/**
	 * Joins with commas, e.g. {"a","b"} becomes "a,b"; a value that itself contains a comma comes
	 * back as separate entries from splitParamList.
	 */
	private void putStringArray(String key, String[] values)
	{
		if (values == null || values.length == 0)
			this.params.remove(key);
		else
			this.params.put(key, TextUtils.join(",", values));
	}

	/**
	 * Null rather than an empty array when the key is missing or empty.
	 */
	private String[] splitParamList(String key)
	{
		String val = this.params.get(key);
		if (val == null || val.length() == 0)
			return null;
		return val.split(",");
	}

	private Uri parseUriParam(String key)
	{
		return Uri.parse(getParam(key));
	}

	// Screens that have tabs are shown through the "/tabs" route
	private void applyTabRedirect()
	{
		// For search, tabs go under "search_tabs" and the path stays "/search"; this is skipped
		// when legacy search is on or tabs were already given.
		if ("/search".equals(path))
		{
			if (AppConfig.isSearchLegacyEnabled() == false && !this.hasSearchTabs())
				this.setSearchTabs(ScreenHelper.getInstance().getTabs(this));
		}
		else
		{
			// setTabs ignores an empty array, so after this call hasTabs is true only if some
			// non-empty tab list was found.
			if (this.hasTabs() == false)
				this.setTabs(ScreenHelper.getInstance().getTabs(this));

			if (this.hasTabs())
			{
				// The original path is overwritten here; only the tab JSON left in params
				// describes what the tabs show.
				this.path = "/tabs";
				Nav tabsNav = routes.get("/tabs");
				
				if (tabsNav != null)
				{
					this.fragmentClassName = tabsNav.fragmentClassName;
					this.fragmentFactory = tabsNav.fragmentFactory;
				}
			}
		}
	}

	/**
	 * Extras replace any parameter that already has the same key.
	 */
	private void mergeExtras()
	{
		Map<String, String> extras = ScreenHelper.getInstance().getQueryParams(this);
		if (extras != null)
			this.params.putAll(extras);
	}
	
	/**
	 * The extra info is alias-resolved here and again by the delegated constructor, so one alias
	 * level is followed at each step.
	 */
	public Nav(DataObject dataObj)
	{
		this(resolveAlias(dataObj.getExtraInfo()));

		this.setObjTypes(new String[] { dataObj.getType() });

		String serial = dataObj.getSerialString();

		if (serial != null)
		{
			this.setSerial(serial);
		}
		else
			serial = "";

		String originalSerial = dataObj.getOriginalSerial();
		if (originalSerial != null)
		{
			this.setOriginalSerial(originalSerial);
			if (TextUtils.isEmpty(serial))
				serial = originalSerial;
		}

		this.setWildcardSerial(serial);
		// The event title goes into "pid"; setPid removes the key when the title is empty.
		this.setPid(ModelSetup.getEventTitleOrEmpty());
	}
	
	/**
	 * Get the current scheme from application resources
	 */
	public static String getScheme()
	{
		return scheme;
	}

	/**
	 * Resolution order: a numeric wildcard serial, then the wildcard case retried by original
	 * serial, then "serial", then "category", then original serial alone. The first model found is
	 * returned.
	 */
	public DataObject resolveModel()
	{
		long serial = -1;

		String serialString = getWildcardSerial();
		
		if (serialString != null)
		{
			DataObject dataObj = null;
			
			try
			{
				dataObj = findModel(Long.parseLong(serialString));
			}
			catch (NumberFormatException e)
			{
				// not numeric, fall back to the original serial
			}

			if (dataObj == null)
			{
				String originalSerial = getOriginalSerial();
				if (!((TextUtils.isEmpty(originalSerial))))
				{
					dataObj = findModel(DataObject.findSerialByOriginal(this.path, originalSerial));
				}
			}
			
			if (dataObj != null)
				return dataObj;
		}

		serialString = getSerial();
		
		if (TextUtils.isEmpty(serialString))
			serialString = getCategory();

		// When both serial and category are empty, the value from the original-serial lookup is
		// kept: the parse below fails on the null or empty string, only logs, and leaves serial
		// unchanged.
		if (TextUtils.isEmpty(serialString))
		{
			String originalSerial = getOriginalSerial();
			
			if (TextUtils.isEmpty(originalSerial))
				return null;
			
			serial = DataObject.findSerialByOriginal(this.path, originalSerial);
		}

		// A non-numeric serial or category leaves serial at -1, so findModel is called with -1.
		try
		{
			serial = Long.parseLong(serialString);
		}
		catch (NumberFormatException e)
		{
			LogUtil.logWarningOrError("com.selbero.azimov.Nav", "invalid serial " + serialString, e);
		}

		DataObject dataObj = findModel(serial);

		// With current_event set, a venue resolves to the event running there when the venue
		// reports a serial above -1.
		if (dataObj instanceof Venue && this.isCurrentEvent())
		{
			long currentSerial = ((Venue) dataObj).getCurrentEventSerial();
			if (currentSerial > -1)
				dataObj = new Event(currentSerial);
		}

		return dataObj;
	}

	public String getPath()
	{
		return path;
	}

	public String getAction()
	{
		return this.params.get("action");
	}

	public boolean getFlag(String key)
	{
		return getFlagOr(key, false);
	}

	/**
	 * Accepts "1" or "true" in any letter case; any other non-empty value reads as false, and only
	 * a missing or empty value yields the default.
	 */
	public boolean getFlagOr(String key, boolean defaultValue)
	{
		String value = this.params.get(key);
		if (TextUtils.isEmpty(value))
			return defaultValue;
		return "1".equals(value) || Boolean.parseBoolean(value);
	}

	public String getBundleFilename()
	{
		return this.params.get("bundle_filename");
	}

	public boolean canGoBack()
	{
		return getFlagOr("can_go_back", true);
	}

	public void setCanGoBack(boolean value)
	{
		putBoolean("can_go_back", value);
	}

	public String getSerial()
	{
		return this.params.get("serial");
	}

	public void setSerial(String serial)
	{
		putString("serial", serial);
	}

	public int getSerialNumber()
	{
		return Integer.parseInt(getSerial());
	}

	public boolean isForceLandscape()
	{
		return getFlag("force_landscape");
	}

	public void setForceLandscape(boolean value)
	{
		putBoolean("force_landscape", value);
	}

	public String getCategory()
	{
		return this.params.get("category");
	}

	public void setCategoryValue(String category)
	{
		putString("category", category);
	}

	public String getSessionId()
	{
		return getParam("session_id");
	}

	public void setSessionId(String sessionId)
	{
		putString("session_id", sessionId);
	}

	public boolean isForceLogin()
	{
		return getFlag("force_login");
	}

	public void setForceLogin(boolean value)
	{
		putBoolean("force_login", value);
	}

	public String getGroupId()
	{
		return this.params.get("group_id");
	}

	public String getRefresh()
	{
		return getParam("refresh");
	}

	public String getSearchQuery()
	{
		return getParam("search_query");
	}

	public void setSearchQuery(String query)
	{
		putString("search_query", query);
	}

	public int getSelectedTab()
	{
		return getIntParam("selected_tab");
	}

	public String getEmailBody()
	{
		return this.params.get("email_body");
	}

	public String getEmailRecipient()
	{
		return this.params.get("email_recipient");
	}

	/**
	 * Only returns the resolved model when it is a Venue, and null for any other type or when
	 * nothing resolves.
	 */
	public Venue getEventModel()
	{
		DataObject dataObj = resolveModel();

		if (dataObj instanceof Venue)
			return (Venue) dataObj;
		else
			return null;
	}

	public String getEmailSubject()
	{
		return this.params.get("email_subject");
	}

	public String getLevel()
	{
		return getParam("level");
	}

	/**
	 * -1 when "region" is missing or not numeric.
	 */
	public long getRegionId()
	{
		return parseLong(this.params.get("region"));
	}

	public void setAlertTitle(String alertTitle)
	{
		putString("alert_title", alertTitle);
	}

	public String getAlertMessage()
	{
		return getParam("alert_message");
	}

	public boolean isAudioCancel()
	{
		return hasFlag("audio_cancel");
	}

	public void setAlertMessage(String message)
	{
		putString("alert_message", message);
	}

	public String getAlertOk()
	{
		return getParam("alert_ok");
	}

	public String getAlertCancel()
	{
		return getParam("alert_cancel");
	}

	public String getAlertOkUrl()
	{
		return getParam("alert_ok_url");
	}

	public String getAlertCancelUrl()
	{
		return getParam("alert_cancel_url");
	}

	public void setAlertBackground(boolean value)
	{
		this.putFlag("alert_background", value);
	}

	public String getAlertPictureUrl()
	{
		return getParam("alert_picture_url");
	}

	public String getAlertChannelId()
	{
		return getParam("alert_channel_id");
	}

	public void setAlertChannelId(String channelId)
	{
		this.putString("alert_channel_id", channelId);
	}

	/**
	 * The stored string is parsed as a full Uri, so the returned nav goes through the alias,
	 * extras and tab handling of the Uri constructor.
	 */
	public Nav getAlertNav()
	{
		String alertNav = getParam("alert_nav");
		if (TextUtils.isEmpty(alertNav))
			return null;
		return new Nav(Uri.parse(alertNav));
	}

	public void setAlertNav(String alertNav)
	{
		putString("alert_nav", alertNav);
	}

	public boolean isSkipCleanup()
	{
		return hasFlag("skip_cleanup");
	}

	public void setSkipCleanup(Boolean value)
	{
		putFlag("skip_cleanup", value);
	}

	public String getMessage()
	{
		return params.get("message");
	}

	public void setMessage(String message)
	{
		putString("message", message);
	}

	public void setMenuId(int menuId)
	{
		putInt("menu_id", menuId);
	}

	public String getMenuText()
	{
		return getParam("menu_text");
	}

	public void setMenuText(String menuText)
	{
		putString("menu_text", menuText);
	}

	public boolean isCurrentEvent()
	{
		return getFlag("current_event");
	}

	public String getSource()
	{
		return getParam("source");
	}

	public void setTargetUrl(String url)
	{
		putString("target_url", url);
	}

	public String getTargetUrl()
	{
		return getParam("target_url");
	}

	/**
	 * Decides by instantiating the class with its no-arg constructor and checking the instance
	 * type, so that constructor really runs once. The result is cached, and any failure to load or
	 * instantiate is cached as false.
	 */
	public boolean isActivity()
	{
		if (this.isActivityCache == null)
		{
			Class<?> clazz = AndroidUtils.loadClass(this.getFragmentClassName());
			Object o       = null;
			
			if (clazz != null)
			{
				try
				{
					o = clazz.newInstance();
				}
				catch (InstantiationException e)
				{
					LogUtil.logDebug("com.selbero.azimov.Nav", "InstantiationException: " + e.getMessage());
				}
				catch (IllegalAccessException e)
				{
					LogUtil.logDebug("com.selbero.azimov.Nav", "IllegalAccessException: " + e.getMessage());
				}

				this.isActivityCache = o instanceof Activity;
			}
			else
				this.isActivityCache = false;
		}
		
		return this.isActivityCache;
	}

	public String getTab()
	{
		return this.params.get("tab");
	}

	public void setTab(String tab)
	{
		putString("tab", tab);
	}

	public String[] getObjTypes()
	{
		return splitParamList("obj_types");
	}

	public void setObjTypes(String[] objTypes)
	{
		putStringArray("obj_types", objTypes);
	}

	public String getWildcardSerial()
	{
		return this.params.get("wildcard_serial");
	}

	public void setWildcardSerial(String serial)
	{
		this.putString("wildcard_serial", serial);
	}

	public String getOriginalSerial()
	{
		return this.params.get("original_serial");
	}

	public void setOriginalSerial(String serial)
	{
		this.putString("original_serial", serial);
	}

	/**
	 * The event a link is for: its id ("event_id") and its code ("pid").
	 */
	public String getEventId()
	{
		return getParam("event_id");
	}

	public String getEventCode()
	{
		return getParam("pid");
	}

	public boolean hasEventTarget()
	{
		return !TextUtils.isEmpty(getEventId()) || !TextUtils.isEmpty(getEventCode());
	}

	public void setVoiceReply(String reply)
	{
		putString("voice_reply", reply);
	}

	/**
	 * Marks the target as a root screen, opened with a fresh back stack.
	 */
	public void setRoot(Boolean root)
	{
		putBoolean("root", root);
	}

	public void setPid(String pid)
	{
		if (pid == null || pid.length() == 0)
			this.params.remove("pid");
		else
			this.params.put("pid", pid);
	}

	public String getHtml()
	{
		return this.params.get("html");
	}
	
	public void setHtml(String html)
	{
		this.putString("html", html);
	}
	
	public void setImageUrl(String imageUrl)
	{
		this.putString("image_url", imageUrl);
	}

	public boolean isHideActionbar()
	{
		return getFlag("hide_actionbar");
	}

	public void setHideActionbar(boolean value)
	{
		putBoolean("hide_actionbar", value);
	}
	
	public boolean isInternetRequired()
	{
		return getFlag("internet_required");
	}
	
	public boolean isDontTrackScreen()
	{
		return getFlag("dont_track_screen");
	}

	public Uri getRedirect()
	{
		return parseUriParam("redirect");
	}
	
	/**
	 * Full URL, with scheme and host when a scheme is known. resolveInterstitial stores it as the
	 * redirect back to the original target.
	 */
	public URI getRedirectUri()
	{
		return URI.create(this.buildUrl(true));
	}

	/**
	 * The URI must be non-null because its string form is stored directly.
	 */
	public void setRedirect(URI redirect)
	{
		putString("redirect", redirect.toString());
	}

	public String getImageUrl()
	{
		return getParam("image_url");
	}

	public int getInterstitialDuration()
	{
		return getIntParam("interstitial_duration");
	}

	public String getFgUrl()
	{
		return getParam("interstitial_fg_url");
	}

	public String getInterstitialFgUrl()
	{
		return getParam("interstitial_fg_url");
	}

	public String getBgUrl()
	{
		return getParam("interstitial_bg_url");
	}
	
	public void setInterstitialFgUrl(String fgUrl)
	{
		this.putString("interstitial_fg_url", fgUrl);
	}

	public boolean isOpenExternally()
	{
		return getFlag("open_externally");
	}

	public void setOpenExternally(boolean value)
	{
		putFlag("open_externally", value);
	}


	public void setFullscreen(boolean value)
	{
		putFlag("fullscreen", value);
	}

	/**
	 * Both "lat" and "lng" are passed to AttendeeObject for parsing, and setLocation always writes
	 * or removes the two together.
	 */
	public Location getLocation()
	{
		return AttendeeObject.parseLocation(this.params.get("lat"), this.params.get("lng"));
	}

	public void setLocation(Location location)
	{
		if (location == null)
		{
			this.params.remove("lat");
			this.params.remove("lng");
		}
		else
		{
			this.params.put("lat", Double.toString(location.getLatitude()));
			this.params.put("lng", Double.toString(location.getLongitude()));
		}
	}

	public int getNavigationPageRef()
	{
		return getIntParam("navigation_page_ref");
	}

	public String getFallbackUrl()
	{
		return getParam("fallback_url");
	}

	public String getSomeFilters()
	{
		return getParam("some_filters");
	}

	public void setSomeFilters(String someFilters)
	{
		this.putString("some_filters", someFilters);
	}

	public int getTopFilter()
	{
		return getIntParam("top_filter");
	}

	/**
	 * "0" stands for a missing or empty parent_ref.
	 */
	public String getParentRef()
	{
		String val = this.params.get("parent_ref");
		if (TextUtils.isEmpty(val))
			return "0";
		return val;
	}

	public void setParentRef(String parentRef)
	{
		putString("parent_ref", parentRef);
	}

	public String getUaTags()
	{
		return getParam("ua_tags");
	}

	public int getHeight()
	{
		return getIntParam("height");
	}

	public int getWidth()
	{
		return getIntParam("width");
	}

	/**
	 * An explicit "title" parameter wins; otherwise ScreenHelper supplies the title for this
	 * screen.
	 */
	public String getTitle()
	{
		String title = getParam("title");
		return TextUtils.isEmpty(title) ? ScreenHelper.getInstance().getScreenTitle(this) : title;
	}

	public void setTitle(String title)
	{
		putString("title", title);
	}
	
	public boolean isHideCellImage()
	{
		return getFlag("hide_cell_image");
	}

	public boolean hasSearchTabs()
	{
		return this.params.containsKey("search_tabs");
	}

	/**
	 * The stored text is URI-decoded and then parsed. A missing value ("") or bad JSON fails to
	 * parse and gives an empty array after a debug log.
	 */
	public JSONArray getSearchTabsArray()
	{
		String tabs = getParam("search_tabs");
		JSONArray array = new JSONArray();

		try
		{
			tabs = Uri.decode(tabs);
			array = new JSONArray(tabs);
		}
		catch (JSONException e) {
			LogUtil.logDebug("com.selbero.azimov.Nav", "Bad tabs json: " + e.getMessage());
		}

		return array;
	}

	/**
	 * An array that JsonArrayUtils reports as empty leaves any existing value in place rather than
	 * clearing it.
	 */
	public void setSearchTabs(JSONArray tabs)
	{
		if (!JsonArrayUtils.isEmpty(tabs))
			putString("search_tabs", tabs.toString());
	}

	/**
	 * Checks only that the key exists, not that its JSON holds any tabs.
	 */
	public boolean hasTabs()
	{
		return this.params.containsKey("tabs");
	}

	public JSONArray getTabsArray()
	{
		String tabs = getParam("tabs");
		JSONArray array = new JSONArray();

		try
		{
			tabs = Uri.decode(tabs);
			array = new JSONArray(tabs);
		}
		catch (JSONException e) {
			LogUtil.logDebug("com.selbero.azimov.Nav", "Bad tabs json: " + e.getMessage());
		}

		return array;
	}

	public void setTabs(JSONArray tabs)
	{
		if (!JsonArrayUtils.isEmpty(tabs))
			putString("tabs", tabs.toString());
	}

	public boolean isInterstitialSkipHidden()
	{
		return getFlag("interstitial_hide_skip_button");
	}

	public String getSearchType()
	{
		return getParam("search_type");
	}

	// this function can only handle CSV format, and nothing more
	public List<String> getDetailDisplayTypes()
	{
		String[] emptyArray = {};
		String str = getParam("detail_display_types");
		// Arrays.asList gives a fixed-size list, so callers cannot add to or remove from the
		// result.
		return Arrays.asList(TextUtils.isEmpty(str) ? emptyArray : str.split(","));
	}

	public boolean isEditing()
	{
		return hasFlag("editing");
	}
	
	public void setEditing(boolean value)
	{
		putFlag("editing", value);
	}

	public boolean isStartSearch()
	{
		return getFlag("start_search");
	}
	
	public String getSection()
	{
		return this.params.get("section");
	}
	
	public boolean isShowChildEvents()
	{
		return hasFlag("show_child_events");
	}

	public boolean isAllLeaves()
	{
		return getFlag("all_leaves");
	}

	public void setAllLeaves(boolean value)
	{
		putBoolean("all_leaves", value);
	}

	public void setDisableLoginCheck(boolean disable)
	{
		putBoolean("disable_login_check", disable);
	}

	public long getPage()
	{
		return parseLong(this.params.get("page"));
	}
	
	public String getToken()
	{
		return getParam("token");
	}

	// A login link carrying both a token and a refresh value
	public boolean hasLoginToken()
	{
		String token = getToken();
		String refresh = getRefresh();
		return "/login".equals(getPath()) && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(refresh);
	}
	
	public String getBeaconMajor()
	{
		return getParam("beacon_major");
	}
	
	public void setBeaconMajor(String beaconMajor)
	{
		this.putString("beacon_major", beaconMajor);
	}
	
	public String getBeaconActionId()
	{
		return getParam("beacon_action_id");
	}
	
	public void setBeaconActionId(String beaconActionId)
	{
		this.putString("beacon_action_id", beaconActionId);
	}
	public String getBarcodeFormat()
	{
		return getParam("barcode_format");
	}

	public String getPostData()
	{
		return getParam("post_data");
	}

	/**
	 * Copies every JSON field, overwriting existing values; see putJson.
	 */
	public void putAll(JSONObject obj)
	{
		putJson(obj, false);
	}

	/**
	 * Each key goes through the parameter alias table and each non-null value is stored as its
	 * toString(), replacing any existing entry; null values are skipped.
	 */
	public void putBundle(Bundle bundle)
	{
		for (String key : bundle.keySet())
		{
			String alias = resolveParamAlias(key);
			Object value = bundle.get(key);

			if (value != null)
				this.params.put(alias, value.toString());
		}
	}

	/**
	 * With supportLegacy, a value that is already present under the aliased key is kept. For
	 * example, an existing "target_url" stops an incoming "url" from replacing it. A field that
	 * getString rejects is logged and skipped, and the loop continues.
	 */
	public void putJson(JSONObject obj, boolean supportLegacy)
	{
		Iterator<String> it = obj.keys();
		
		while (it.hasNext())
		{
			try
			{
				String jsonKey = it.next();
				String key = resolveParamAlias(jsonKey);
				
				if (supportLegacy && this.params.get(key) != null)
					continue;

				String value = obj.getString(jsonKey);
				this.params.put(key, value);
			}
			catch (JSONException e)
			{
				LogUtil.logDebug("com.selbero.azimov.Nav", e.getMessage());
			}
		}
	}

	/**
	 * Works from a copy rebuilt from this nav's scheme-less URL, so "pid", which buildUrl leaves
	 * out, is not in the copy, and the alert message is removed before the copy is embedded. Using
	 * notificationId as the request code keeps separate notifications apart. FLAG_UPDATE_CURRENT
	 * replaces the extras of an earlier intent with the same id, and FLAG_IMMUTABLE is required
	 * for pending intents on recent Android versions.
	 */
	public PendingIntent createPendingIntent(int notificationId)
	{
		Nav safeNav = new Nav(Uri.parse(buildUrl(false)));
		safeNav.setAlertMessage(null);
		
		final Context context = Controller.getContext();
		Intent intent = new Intent(context, Loader.getLaunchActivityClass());
		intent.putExtra("navigation", safeNav.toUri());
		intent.putExtra("com.selbero.azimov.constants.NOTIFICATION_ID", notificationId);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		stackBuilder.addParentStack(DualPanelActivity.class);
		stackBuilder.addNextIntent(intent);
		
		return stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
	
	/**
	 * Counts the JSON keys whose pattern fits this nav's value for the same key: "*" matches any
	 * present value, and otherwise the comma lists are compared with ArrayUtils.isSubsetOf. Keys
	 * missing here count as no match, and a field that getString rejects is logged and skipped.
	 */
	public int countMatches(JSONObject obj)
	{
		Iterator<String> it = obj.keys();

		int matches = 0;

		while (it.hasNext())
		{
			try
			{
				String key = it.next();
				String pattern = obj.getString(key);
				String value = this.params.get(key);

				boolean match = pattern != null && value != null && ("*".equals(pattern) || ArrayUtils.isSubsetOf(pattern.split(","), value.split(",")));
				if (match)
					matches++;
			}
			catch (JSONException e) {
				LogUtil.logDebug("com.selbero.azimov.Nav", e.getMessage());
			}
		}

		return matches;
	}

	public String buildUrl(boolean useScheme)
	{
		StringBuilder sb = new StringBuilder(useScheme && !getScheme().equals("") ? getScheme() + "://" + (this.host != null ? this.host : "") : "");
		if (this.custom)
			sb.append("/custom");
		sb.append(this.path);
		
		String wildcard = getWildcardSerial();
		if (wildcard != null)
		{
			sb.append("/");
			sb.append(wildcard);
		}

		boolean isFirst = true;

		Set<String> keys = this.params.keySet();
		for (String key : keys)
		{
			// "pid" never appears in the URL, and wildcard_serial is already part of the path.
			if ("pid".equals(key))
				continue;
			if ("wildcard_serial".equals(key))
				continue;

			sb.append(isFirst ? "?" : "&");
			isFirst = false;
			sb.append(key);
			sb.append("=");
			String value = this.params.get(key);
			try {
				value = URLEncoder.encode(value, "utf-8");
			}
			catch (UnsupportedEncodingException e1) {
				LogUtil.logWarningOrError("com.selbero.azimov.Nav", "urlString", e1);
			}
			sb.append(value);
		}

		return sb.toString();
	}

	public String getFragmentClassName()
	{
		return this.fragmentClassName;
	}

	/**
	 * Exact-key lookup with no alias resolution, so forPath("/info") returns null even though
	 * "/info" aliases "/about". The result is a copy that can be edited freely.
	 */
	public static Nav forPath(String path)
	{
		Nav instance = routes.get(path);

		return instance == null ? null : new Nav(instance);
	}

	/**
	 * Unregistered names are logged as a warning and give null; a registered name gives a copy of
	 * its route template.
	 */
	public static Nav forClassName(String className)
	{
		LogUtil.logDebug("com.selbero.azimov.Nav", "Getting Nav for " + className);
		
		Nav instance = routesByClass.get(className);

		if (instance == null)
		{
			LogUtil.logWarning("com.selbero.azimov.Nav", "ClassName " + className + " is not recognized as a valid Nav class");
			return null;
		}

		return new Nav(instance);
	}

	public static Nav forClass(Class<?> clazz)
	{
		return forClassName(clazz.getName());
	}

	public boolean hasFragment()
	{
		return !TextUtils.isEmpty(this.fragmentClassName);
	}
	
	/**
	 * A non-null fragment from the factory is returned as is. Only the reflective path puts this
	 * nav into the fragment's arguments. Null comes back when no factory result exists and the
	 * class cannot be loaded, built, or is not a Fragment.
	 */
	public Fragment createFragment()
	{
		Fragment fragment = null;
		
		if (this.fragmentFactory != null)
			fragment = this.fragmentFactory.create(this);

		if (fragment == null)
		{
			Class<?> clazz = AndroidUtils.loadClass(this.getFragmentClassName());
			if (clazz != null)
			{
				Object o = null;
				
				try
				{
					o = clazz.newInstance();
				}
				catch (IllegalAccessException e)
				{
					LogUtil.logDebug("com.selbero.azimov.Nav", "IllegalAccessException: " + e.getMessage());
				}
				catch (InstantiationException e)
				{
					LogUtil.logDebug("com.selbero.azimov.Nav", "InstantiationException: " + e.getMessage());
				}

				if (o instanceof Fragment)
				{
					fragment = (Fragment) o;
					Bundle args = new Bundle();
					NavigationBundle.putNavigation(this, args);
					fragment.setArguments(args);
					
				}
			}
		}

		return fragment;
	}

	public static String fragmentClassOf(String path)
	{
		Nav instance = routes.get(path);

		return instance == null ? null : instance.getFragmentClassName();
	}

	private static FragmentFactory factoryOf(String path)
	{
		Nav instance = routes.get(path);

		return instance == null ? null : instance.fragmentFactory;
	}

	// Legacy pin links: "lat_lng_message" either as the last "pin" path segment or as the host
	private boolean parseOldPinFormat(String[] pathSegments, Uri data)
	{

		String location = null;
		if ((pathSegments.length > 1) && ("pin".equals(pathSegments[1])))
		{
			location = pathSegments[(pathSegments.length - 1)];
		}
		else if ((pathSegments.length == 1) && (pathSegments[0].length() == 0))
		{
			location = data.getHost();
		}

		if (location != null)
		{
			String[] locParts = location.split("_");
			if (locParts.length > 2)
			{
				try
				{
					double lat = Double.parseDouble(locParts[0]);
					double lon = Double.parseDouble(locParts[1]);

					this.path = "/share_pin";
					Nav instance = routes.get("/share_pin");
					// The class is taken only when a "/share_pin" route has been registered;
					// otherwise fragmentClassName stays unset.
					if (instance != null)
						this.fragmentClassName = instance.fragmentClassName;

					setFullscreen(true);
					setLocation(LocationUtils.toLocation(lat, lon));

					if (locParts.length > 2)
					{
						try
						{
							setMessage(URLDecoder.decode(locParts[2], "utf-8"));
						}
						catch (UnsupportedEncodingException e)
						{
							LogUtil.logWarningOrError("com.selbero.azimov.Nav", "parseOldPinSharingFormat", e);
						}
					}

					return true;
				}
				catch (NumberFormatException e) {
				}
			}
		}

		return false;
	}
	
	public Uri toUri()
	{
		return Uri.parse(this.buildUrl(true));
	}

	@Override
	public String toString()
	{
		return buildUrl(false);
	}

	/**
	 * A null Uri leaves an empty nav with a null path. A missing scheme, or one containing "/", is
	 * replaced by the event title followed by "://" before parsing.
	 */
	public Nav(Uri data)
	{
		if (data == null)
			return;

		String dataScheme = data.getScheme();
		if (dataScheme == null || dataScheme.contains("/"))
		{
			String eventTitle = ModelSetup.getEventTitleOrEmpty();
			String scheme     = eventTitle + "://";
			String original   = data.toString();
			data              =	Uri.parse(scheme + original);
		}

		this.host  = data.getHost();
		
		String dataPath = data.getPath();
		
		// An empty path ends construction early: no query parameters are read, and no extras or
		// tab redirect are applied.
		if (TextUtils.isEmpty(dataPath))
			return;

		String[] pathSegments = dataPath.split("/");

		// Drops the "custom" segment and remembers it in custom. "/custom/events/5" splits to ["",
		// "custom", "events", "5"], becomes ["custom", "events", "5"], and below gives path
		// "/events" and wildcard "5".
		if ((pathSegments.length > 1) && (pathSegments[1].equals("custom")))
		{
			this.custom = true;

			String[] newSegments = new String[pathSegments.length - 1];
			System.arraycopy(pathSegments, 1, newSegments, 0, newSegments.length);

			pathSegments = newSegments;
		}

		if (!parseOldPinFormat(pathSegments, data))
		{
			StringBuilder pathBuilder = new StringBuilder();

			if (pathSegments.length > 1)
			{
				pathBuilder.append("/");
				pathBuilder.append(pathSegments[1]);
			}

			// With three or more segments, the segments between the first and the last join the
			// path and the last becomes the wildcard serial. "/events/sub/42" gives path
			// "/events/sub" and wildcard "42".
			if (pathSegments.length > 2)
			{
				for (int i = 2; i < pathSegments.length - 1; i++)
				{
					pathBuilder.append("/");
					pathBuilder.append(pathSegments[i]);
				}

				setWildcardSerial(pathSegments[(pathSegments.length - 1)]);
			}

			this.path = pathBuilder.toString();
			if ((this.path != null) && (this.path.length() == 0) && ("xomo_debug".equals(data.getHost())))
			{
				this.path = "/xomo_debug";
			}
			this.path = resolveAlias(this.path);

			Nav instance = routes.get(this.path);
			if (instance != null)
			{
				this.fragmentClassName = instance.fragmentClassName;
				this.fragmentFactory = instance.fragmentFactory;
			}
		}

		Set<String> queryKeySet = new HashSet<String>();
		// If reading the query names throws, the set stays empty and the nav is built without
		// query parameters.
		try
		{
			queryKeySet = data.getQueryParameterNames();
		}
		catch (IllegalArgumentException e)
		{
			LogUtil.logDebug("com.selbero.azimov.Nav", e.getMessage());
		}

		String fgUrlValue = null;
		for (String key : queryKeySet)
		{
			String value = data.getQueryParameter(key);
			key = resolveParamAlias(key);
			if (!((TextUtils.isEmpty(key))))
			{
				if (!((TextUtils.isEmpty(value))))
				{
					// Held back until every other parameter is stored, so the redirect snapshot in
					// resolveInterstitial includes them all.
					if ("interstitial_fg_url".equals(key))
					{
						fgUrlValue = value;
						continue;
					}
					value = resolveInterstitial(key, value);
					this.params.put(key, value);
				}
			}
		}
		if (fgUrlValue != null)
			this.params.put("interstitial_fg_url", resolveInterstitial("interstitial_fg_url", fgUrlValue));

		// Only the path changes here; the class and factory for "/tabs" are filled in by
		// applyTabRedirect, because hasTabs is true.
		if ((!"/tabs".equals(this.path)) && (this.params.containsKey("tabs")))
			this.path = "/tabs";
		if ("/tabs".equals(this.path))
			this.params.put("dont_track_screen", "1");

		this.fromUri = data.getScheme() != null;
		
		mergeExtras();
		applyTabRedirect();
	}
	
	// An interstitial_fg_url parameter turns this nav into an interstitial that redirects back to the original target
	private String resolveInterstitial(String key, String value)
	{
		// The placeholder is replaced for any key, so the stored value is the user's current top
		// filter rather than the literal text.
		if ("{:user.top_filter:}".equals(value))
			value = SyncPrefs.getTopFilter() + "";

		if (("interstitial_fg_url".equals(key)) && ((!"/interstitial_image".equals(this.path)) && (!"/interstitial_video".equals(this.path))))
		{
			// Snapshot taken before the foreground URL is stored, so the redirect URL does not
			// carry interstitial_fg_url and opening it does not start another interstitial.
			Nav orig = new Nav(this);

			String bgUrl = null;
			
			// A value that is not an HTTP URL is treated as a Theme key, and the resolved string
			// is used only to check for video.
			if (!AndroidUtils.isHttpUrl(value))
				bgUrl = Theme.getString(value);

			setInterstitialFgUrl(value);

			setRedirect(orig.getRedirectUri());

			Nav navObj;
			
			// Video is chosen when either the value or its theme string ends in ".mp4" in any
			// letter case; everything else becomes the image interstitial.
			if ((value.toLowerCase().endsWith(".mp4")) || ((bgUrl != null) && (bgUrl.toLowerCase().endsWith(".mp4"))))
				navObj = new Nav("/interstitial_video");
			else
				navObj = new Nav("/interstitial_image");
			
			// The path and the screen are taken from the interstitial route.
			this.path = navObj.getPath();
			this.fragmentClassName = navObj.fragmentClassName;
			this.fragmentFactory = navObj.fragmentFactory;
			
			setHideActionbar(true);
		}

		return value;
	}

	public int getMenuId()
	{
		return getIntParam("menu_id");
	}

	/**
	 * Identity is path plus parameters only; host, custom, class and factory are ignored. Values
	 * compare as strings, so a flag stored as "1" differs from one stored as "true".
	 */
	@Override 
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if ((o == null) || (Nav.class != o.getClass()))
			return false;

		Nav nav = (Nav) o;

		HashMap<String, String> navParams = nav.params;

		if (this.path != null ? !this.path.equals(nav.path) : nav.path != null)
			return false;

		return this.params != null ? this.params.equals(navParams) : navParams == null;
	}

	/**
	 * Uses the same fields as equals, so equal navs hash alike.
	 */
	@Override
	public int hashCode()
	{
		int result = this.path != null ? this.path.hashCode() : 0;
		result = 31 * result + (this.params != null ? this.params.hashCode() : 0);

		return result;
	}

	/**
	 * An explicit "ad_page" wins; otherwise the path without its leading slash is used, e.g.
	 * "/events" gives "events".
	 */
	public String getAdPage()
	{
		String adPage = this.params.get("ad_page");

		if ((adPage == null) && ("/attendee_categories".equals(this.path)))
			adPage = "attendee_categories";

		if ((adPage == null) && ("/attendees".equals(this.path)))
			adPage = "attendees";

		return adPage == null ? this.path.substring(1) : adPage;
	}

	/**
	 * The default covers missing, empty and non-numeric values; only the non-numeric case is
	 * logged.
	 */
	public int getIntParamOr(String key, int defaultValue)
	{
		String val = this.params.get(key);
		if (!TextUtils.isEmpty(val))
		{
			try
			{
				return Integer.parseInt(val);
			}
			catch (NumberFormatException e) {
				LogUtil.logWarningOrError("com.selbero.azimov.Nav", "getQueryInt", e);
			}
		}
		return defaultValue;
	}

	/**
	 * Same as registerPath. Registering an existing path replaces its template, and navs built
	 * afterwards pick up the new class.
	 */
	public static void registerScreen(String path, String className)
	{
		register(path, className, null);
	}
}
