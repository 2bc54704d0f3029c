package game;

import android.database.Cursor;
import android.text.TextUtils;

import api.ApiEndpoint;
import app.callback.ResultCallback2;
import app.config.AppConfig;
import app.core.EbApiRequest;
import app.core.ThreadPools;
import app.data2.GameActionStore;
import bus.EventBus;
import app.util.ApiSupport;
import app.util.DateUtil;
import app.util.LogUtil;
import app.util.MathUtil;

import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.ModelSetup;
import com.selbero.azimov.model.SharedPrefsStore;
import com.selbero.azimov.services.ApiRequest;
import com.selbero.azimov.services.AttendeeService;
import com.selbero.azimov.services.FeatureRestrictions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Interface to the game actions API.
 */
public class GameManager {

  /** Separated instances based on the Event **/
  protected static Map<String, GameManager> instances = new HashMap<String, GameManager>();
  
  private ArrayList<GameTab2> sections;
  private Ranking globalStats;
  private ArrayList<LeaderboardEntry> leaderboard;
  private Map<String, GameTab> sectionMap;
  /** The ids of the actions whose request has not answered yet; a sync sends only the others. */
  private final Set<Integer> syncingActions = Collections.synchronizedSet(new HashSet<>());

  protected GameManager() {
  }

  /**
   * Get the instance for this event
   *
   * @return the instance for the current event
   */
  public static GameManager getInstance() {
    // Instances are keyed by event title, so each event keeps its own sections, leaderboard and
    // stats caches.
    final String TAG = ModelSetup.getEventTitleOrEmpty();
    if (!instances.containsKey(TAG)) {
      instances.put(TAG, new GameManager());
    }
    return instances.get(TAG);
  }

  // --------------------------------------------------------------------------
  // config
  // --------------------------------------------------------------------------

  /**
   * @return true if actions are enabled and the action connections feature is available
   */
  private boolean canConnect() {
    return AppConfig.isActionsEnabled() &&
        FeatureRestrictions.getInstance().isFeatureEnabled(FeatureRestrictions.RestrictedFeature.action_connections);
  }

  /**
   * @param sectionId the section id
   * @return true if the user has completed this section
   */
  private boolean isSectionCompleted(String sectionId) {
    boolean ret = false;
    GameTab section;
    if (sectionId != null && sectionMap != null) {
      // The lookup lower-cases the id, so a section only matches if its actions were stored under
      // lower-case keys.
      section = sectionMap.get(sectionId.toLowerCase());
      // A section counts as completed only when it has a positive max and the user's value has
      // reached it. For example, max 3 with user value 3 is completed, while a max of 0 or null
      // never completes.
      if (section != null &&
          section.getMaxUses() != null &&
          section.getUser() != null &&
          section.getUser().getCount() >= section.getMaxUses() &&
          section.getMaxUses() > 0) {
        ret = true;
      }
    }
    return ret;
  }

  /**
   * @param sectionId the section id
   * @return true if the input is a CODE or a known section
   */
  private boolean isKnownSection(String sectionId) {
    // CODE is always accepted, even before any sections have been loaded.
    if (!(ActionType.CODE.toString().equals(sectionId) ||
        (sectionMap != null && sectionId != null && sectionMap.containsKey(sectionId.toLowerCase())))) {
      return false;
    }
    return true;
  }

  /**
   * @return true if user is logged in
   */
  private boolean isLoggedIn() {
    return AttendeeService.getInstance().isAuthenticated();
  }

  // --------------------------------------------------------------------------
  // loading & syncing methods
  // --------------------------------------------------------------------------

  /**
   * Refresh sections and sync unsynced actions
   */
  public void refresh() {
    // A failed permission check on sections does not stop the sync of stored actions below.
    if (canConnect()) {
      try {
        fetchSections();
      }
      catch (GameLoadException e) {
        LogUtil.logDebug("com.selbero.azimov.game.GameApi", "No permission to fetch game sections");
      }
      syncUserActions(null);
    }
  }

  // --------------------------------------------------------------------------
  // game action track methods
  // --------------------------------------------------------------------------

  /**
   * Track an action
   *
   * @param actionType the game action type
   */
  public void track(ActionType actionType) {
    trackAction(actionType.toString(), null, null);
  }

  /**
   * Track an action with parameters
   *
   * @param actionType the game action type
   * @param params the parameters
   */
  public void trackWithParams(ActionType actionType, Map<String, Object> params) {
    if (actionType == null) {
      return;
    }
    trackAction(actionType.toString(), params, null);
  }

  /**
   * Track an action with parameters and a callback (suitable when a response from the API is needed)
   *
   * @param actionType the game action type
   * @param params the parameters
   * @param callback the optional callback
   */
  public void trackWithCallback(ActionType actionType, Map<String, Object> params, ResultCallback2<String> callback) {
    if (actionType == null) {
      return;
    }
    trackAction(actionType.toString(), params, callback);
  }

  /**
   * Send an action
   *
   * @param actionType the game action type
   * @param params the parameters
   * @param callback the optional callback
   */
  public void sendAction(String actionType, Map<String, Object> params, ResultCallback2<String> callback) {
    // trackAction, with its prefs and database writes, runs on the network pool rather than the
    // caller's thread. The callback fires later, from the sync response.
    ThreadPools.getNetworkPool().executeRunnable(() -> dispatchAction(actionType, params, callback));
  }

  /**
   * Track an action with an item
   * @see #sendItemAction(String, DataObject, Map, ResultCallback2) for more info
   *
   * @param actionType the action type
   * @param dataObject the data object
   */
  public void trackWithItem(ActionType actionType, DataObject dataObject) {
    sendItemAction(actionType.toString(), dataObject, null, null);
  }

  /**
   * Track an action with an item and a hash
   *
   * @param actionType the action type
   * @param dataObject the data object
   * @param hash the hash
   */
  public void trackWithHash(ActionType actionType, DataObject dataObject, String hash) {
    sendActionWithHash(actionType.toString(), dataObject, hash);
  }

  /**
   * Send an action with an item and a hash
   * @see #sendItemAction(String, DataObject, Map, ResultCallback2) for more info
   *
   * @param actionType the action type
   * @param dataObject the data object
   * @param hash the value whose hash prefix is sent
   */
  public void sendActionWithHash(String actionType, DataObject dataObject, String hash) {
    // A null or empty hash sends no action at all.
    if (!TextUtils.isEmpty(hash)) {
      Map<String, Object> params = new HashMap<String, Object>();
      // Only the first 7 characters of the SHA-256 digest string are sent, never the input value
      // itself.
      params.put("hash", MathUtil.sha256(hash).substring(0, 7));
      sendItemAction(actionType, dataObject, params, null);
    }
  }

  /**
   * Send an action for an item together with the item's serial and type.
   *
   * @param actionType the action type
   * @param dataObject the data object
   * @param params the parameters
   * @param callback the optional callback
   */
  public void sendItemAction(String actionType, DataObject dataObject, Map<String, Object> params, ResultCallback2<String> callback) {
    Map<String, Object> map = new HashMap<String, Object>();
    map.put("serial", dataObject.getVersion());
    map.put("type", dataObject.getDetailsDisplayType());
    // Caller params are added after serial and type, so a "serial" or "type" entry in params
    // replaces the item's own value.
    if (params != null) {
      map.putAll(params);
    }
    sendAction(actionType, map, callback);
  }

  /**
   * @param sectionName the section name
   * @return the game section, fetching the sections first if none are loaded
   */
  public GameTab getSection(String sectionName) {
    // fetchSections only enqueues the request and fills sectionMap from saved JSON. With nothing
    // saved, the map can still be null here.
    if (sectionMap == null) {
      try {
        this.fetchSections();
      }
      catch (GameLoadException e) {
        LogUtil.logDebug("com.selbero.azimov.game.GameApi", "No permission to fetch game sections");
      }
    }
    if (sectionMap == null) {
      // An empty map stops later calls from refetching until the server response replaces it in
      // onSectionsLoaded.
      sectionMap = new HashMap<String, GameTab>();
    }
    // This looks up the name as given, without the lower-casing used by isSectionCompleted.
    return sectionMap.get(sectionName);
  }


  /**
   * Fetch the leaderboard -> calls the JSON leaderboard EB API
   *
   * @return the leaderboard list
   */
  public ArrayList<LeaderboardEntry> fetchLeaderboard() {
    Map<String, String> map = new HashMap<String, String>();
    map.put("show_names", "1");
    // The request is asynchronous. The caller gets the in-memory or saved list right away, and
    // fresh data arrives as a new list through LeaderboardEvent.
    EbApiRequest.create(ApiEndpoint.action_leaderboard)
        .withRole()
        .get()
        .withParams(map)
        .withArrayCallback(this::onLeaderboardLoaded)
        .enqueue();
    // Saved JSON is read only when nothing is in memory yet.
    if (leaderboard == null) {
      JSONArray json = loadLeaderboardJson();
      if (json != null) {
        leaderboard = parseLeaderboard(json);
      }
    }
    if (leaderboard == null) {
      leaderboard = new ArrayList<>();
    }
    return leaderboard;
  }


  /**
   * Fetch the tabs
   *
   * @throws GameLoadException when the user is logged in but may not connect
   */
  public ArrayList<GameTab2> fetchSections() throws GameLoadException {
    // This throws only for a logged-in user who may not connect. Logged-out users still request
    // sections.
    if (!canConnect() && isLoggedIn()) {
      throw new GameLoadException();
    }
    EbApiRequest.create(ApiEndpoint.action_get_sections)
        .get()
        .withArrayCallback(this::onSectionsLoaded)
        .enqueue();
    if (sections == null) {
      JSONArray json = loadTabsJson();
      if (json != null) {
        // Saved tabs are parsed without posting events. Events are posted only for server data.
        sections = parseSections(json, false);
      }
    }
    if (sections == null) {
      sections = new ArrayList<>();
    }
    return sections;
  }

  /**
   * Fetch global user stats with a request to action_get_rank.
   * Returns the cached or saved stats right away, or empty stats if none are available.
   *
   * @return the global stats
   */
  public Ranking fetchGlobalStats() {
    // will call action_get_rank
    EbApiRequest.create(ApiEndpoint.action_get_rank)
        .withRole()
        .get()
        .withObjectCallback(this::onRankLoaded)
        .enqueue();
    if (globalStats == null) {
      globalStats = loadGlobalStats();
    }
    if (globalStats == null) {
      globalStats = new Ranking();
    }
    return globalStats;
  }



  // --------------------------------------------------------------------------
  // local internal methods
  // --------------------------------------------------------------------------

  /**
   * Tracks a game action by inserting it into a local cache
   * It also syncs it on background thread
   *
   * @param actionType the game action type
   * @param actionParams any parameters
   * @param callback the optional callback
   */
  private void trackAction(String actionType, Map<String, Object> actionParams, ResultCallback2<String> callback) {
    // The checks run in this order: actions enabled, login, known section, completed section. When
    // saving before login is on, unknown and completed sections are stored too.
    if (!AppConfig.isActionsEnabled()) {
      return;
    }
    // return if we are not logged in, unless actions are saved before login
    if (!AttendeeService.getInstance().isAuthenticated() && !AppConfig.isGameSaveActionsBeforeLogin()) {
      return;
    }
    // return if this is not a known section
    if (!isKnownSection(actionType) &&  !AppConfig.isGameSaveActionsBeforeLogin()) {
      return;
    }
    // return if section is completed
    if (isSectionCompleted(actionType) &&  !AppConfig.isGameSaveActionsBeforeLogin()) {
      return;
    }
    // if the nav_item was already clicked, return
    if (ActionType.NAV_ITEM.toString().equals(actionType)) {
      SharedPrefsStore prefs = SharedPrefsStore.getDefault();
      String key = "PREF_MENU_ITEM_CLICKED" + (actionParams != null ? actionParams.get("index") : null);
      if (prefs.contains(key)) {
        return;
      }
      prefs.putBoolean(key, true);
    }
    // insert the entry in the database
    GameActionStore.insertAction(actionType, actionParams);
    // sync after insertion
    if (!ActionType.APP_OPEN.toString().equals(actionType)) {
      if (ApiSupport.isNetworkAvailable()) {
        syncUserActions(callback);
      }
    }
  }

  /**
   * Sync all offline actions (GameActionStore)
   */
  private synchronized void syncUserActions(ResultCallback2<String> callback) {
    // Every unsynced row that no earlier request carries is sent in one request. Columns are read
    // by position as id, key, value and timestamp.
    Cursor cursor = GameActionStore.queryUnsynced();
    if (cursor.getCount() == 0) {
      closeCursor(cursor);
      return;
    }
    try {
      JSONArray actions = new JSONArray();
      List<Integer> localActions = new ArrayList<>(cursor.getCount());
      while (cursor.moveToNext()) {
        int actionId = cursor.getInt(0);
        if (syncingActions.contains(actionId)) {
          continue;
        }
        String actionKey = cursor.getString(1);
        String actionValue = cursor.getString(2);
        String timeStamp = cursor.getString(3);
        JSONObject action = new JSONObject();
        // Locale.US keeps the lower-casing independent of the device locale; for example, a
        // Turkish locale would change "I".
        action.put("key", actionKey.toLowerCase(Locale.US));
        if (!TextUtils.isEmpty(actionValue)) {
          // The stored value must be a JSON object string. An empty value omits "data".
          action.put("data", new JSONObject(actionValue));
        }
        // The stored timestamp is parsed as UTC and sent as ISO 8601.
        action.put("timestamp", DateUtil.toIso8601(DateUtil.parseUtc(timeStamp)));
        actions.put(action);
        // Ids are kept so the rows are marked synced only after the server accepts the batch. A
        // failed request leaves them for the next sync.
        localActions.add(actionId);
      }
      if (localActions.isEmpty()) {
        return;
      }
      syncingActions.addAll(localActions);
      Map<String, String> requestData = new HashMap<>();
      requestData.put("actions", actions.toString());
      EbApiRequest.create(ApiEndpoint.action_add_actions)
          .withRole()
          .withParams(requestData)
          .withObjectCallback((success, request, jsonObj) -> onActionsSynced(localActions, callback, success, request, jsonObj))
          .enqueue();
    }
    catch (JSONException e) {
      LogUtil.logWarningOrError("com.selbero.azimov.game.GameApi",
          "Error when building the game actions JSON payload", e);
    }
    finally {
      // The cursor is closed on every path. The enqueued request only uses the JSON and id list
      // copied out of it.
      closeCursor(cursor);
    }
  }

  /**
   * Safely close cursor
   *
   * @param cursor the cursor
   */
  private void closeCursor(Cursor cursor) {
    try {
      // Close errors are logged, not rethrown, so sync never fails on cleanup.
      cursor.close();
    }
    catch (Exception e) {
      LogUtil.logWarningOrError("com.selbero.azimov.game.GameApi", "syncGameUserActions close", e);
    }
  }

  /**
   * Runs on the network pool
   *
   * @param actionType the game action type
   * @param actionParams any parameters
   * @param callback the optional callback
   */
  private void dispatchAction(String actionType, Map<String, Object> actionParams, ResultCallback2<String> callback) {
    this.trackAction(actionType, actionParams, callback);
  }

  // --------------------------------------------------------------------------
  // parse & save objects
  // --------------------------------------------------------------------------

  /**
   * Update game global stats
   *
   * @param json the new global stats
   */
  private void updateGlobalStats(JSONObject json) {
    // Memory is updated first, then prefs, and the event is posted last, so subscribers reading
    // the manager see the new stats.
    globalStats = new Ranking(json);
    saveGlobalStats(json);
    EventBus.post(new ValueHolder(globalStats));
  }

  /**
   * Save global stats from JSON
   *
   * @param json the global stats JSON
   */
  private void saveGlobalStats(JSONObject json) {
    SharedPrefsStore.getDefault().putString("PREF_GAME_USER_GLOBAL_STATS", json.toString());
  }

  /**
   * Load global stats from prefs
   *
   * @return the global stats
   */
  private Ranking loadGlobalStats() {
    SharedPrefsStore prefs = SharedPrefsStore.getDefault();
    if (prefs.contains("PREF_GAME_USER_GLOBAL_STATS")) {
      try {
        // The "{}" default is never used, because contains() was checked first.
        return new Ranking(new JSONObject(prefs.getString("PREF_GAME_USER_GLOBAL_STATS", "{}")));
      }
      catch (JSONException e) {
        // A corrupt saved value yields null, and fetchGlobalStats then falls back to an empty
        // Ranking.
        return null;
      }
    }
    return null;
  }

  /**
   * Parse leaderboard JSON
   *
   * @param jsonArray the leaderboard JSON
   * @return The LeaderboardEntry objects
   */
  private ArrayList<LeaderboardEntry> parseLeaderboard(JSONArray jsonArray) {
    ArrayList<LeaderboardEntry> leaderboard = new ArrayList<LeaderboardEntry>(jsonArray.length());
    for (int i = 0; i < jsonArray.length(); i++) {
      JSONObject info = jsonArray.optJSONObject(i);
      leaderboard.add(new LeaderboardEntry(info));
    }
    return leaderboard;
  }

  /**
   * Save leaderboard JSON array
   *
   * @param json the leaderboard JSON
   */
  private void saveLeaderboardJson(JSONArray json) {
    SharedPrefsStore.getDefault().putString("PREF_LEADERBOARD_JSON_ARRAY", json.toString());
  }

  /**
   * @return previously saved leaderboard JSON
   */
  private JSONArray loadLeaderboardJson() {
    SharedPrefsStore prefs = SharedPrefsStore.getDefault();
    if (prefs.contains("PREF_LEADERBOARD_JSON_ARRAY")) {
      try {
        return new JSONArray(prefs.getString("PREF_LEADERBOARD_JSON_ARRAY", null));
      }
      catch (JSONException e) {
        LogUtil.logWarningOrError("com.selbero.azimov.game.GameApi", "Error while parsing leaderboard JSON array from prefs", e);
      }
    }
    return null;
  }

  /**
   * Parse and fill the sectionMap and the game tabs
   *
   * @param jsonArray the sections / tabs (filters)
   * @param sendEvents whether to post tab events
   * @return the parsed tabs
   */
  private ArrayList<GameTab2> parseSections(JSONArray jsonArray, boolean sendEvents) {
    ArrayList<GameTab2> tabsArr = new ArrayList<>(jsonArray.length());
    // The map is replaced before parsing. After a JSON error it holds only the actions of the tabs
    // parsed before the error, and the tabs list is cut short the same way.
    sectionMap = new HashMap<>();
    try {
      for (int i = 0; i < jsonArray.length(); i++) {
        // create the tab
        GameTab2 tab = TabFactory.parse(jsonArray.getJSONObject(i));
        if (tab != null) {
          // if the tab/filter has extra actions, add them to the actions map
          if (tab instanceof ActionsTab) {
            ActionsTab actionsTab = (ActionsTab) tab;
            // putAll lets a later tab's action replace an earlier one with the same key.
            sectionMap.putAll(actionsTab.getActionsByKey());
          }
          tabsArr.add(tab);
          if (sendEvents) {
            EventBus.post(new GameTabEvent(tab));
          }
        }
      }
      if (sendEvents) {
        // One event per tab is posted first, then a single event with the full list.
        EventBus.post(new GameTabsEvent(tabsArr));
      }
    }
    catch (JSONException e) {
      LogUtil.logWarningOrError("com.selbero.azimov.game.GameApi",
          "error parsing action_get_sections JSON", e);
    }
    return tabsArr;
  }

  /**
   * Save tabs JSON array
   *
   * @param json the JSON array
   */
  private void saveTabsJson(JSONArray json) {
    SharedPrefsStore.getDefault().putString("PREF_GAME_TABS_JSON_ARRAY", json.toString());
  }

  /**
   * @return previously saved tabs JSON
   */
  private JSONArray loadTabsJson() {
    SharedPrefsStore prefs = SharedPrefsStore.getDefault();
    if (prefs.contains("PREF_GAME_TABS_JSON_ARRAY")) {
      try {
        return new JSONArray(prefs.getString("PREF_GAME_TABS_JSON_ARRAY", null));
      }
      catch (JSONException e) {
        LogUtil.logWarningOrError("com.selbero.azimov.game.GameApi", "Error while parsing tabs JSON array from prefs", e);
      }
    }
    return null;
  }

  // ----------------------------------------------------------------------------------------------
  // API callbacks
  // ----------------------------------------------------------------------------------------------

  /**
   * Will post a GameTab event
   *
   * @param success if success
   * @param paramApiRequest the request
   * @param paramJSONObject the resulting JSON
   */
  private void onSectionsLoaded(boolean success, ApiRequest paramApiRequest, JSONArray paramJSONObject) {
    // An empty array is ignored, so saved tabs are not wiped by an empty response.
    if (success && paramJSONObject != null && paramJSONObject.length() != 0) {
      saveTabsJson(paramJSONObject);
      sections = parseSections(paramJSONObject, true);
    }
  }

  /**
   * @param success if success
   * @param paramApiRequest the request
   * @param paramJSONObject the resulting JSON
   */
  private void onRankLoaded(boolean success, ApiRequest paramApiRequest, JSONObject paramJSONObject) {
    if (success && paramJSONObject != null) {
      updateGlobalStats(paramJSONObject);
    }
  }

  /**
   * Will post a LeaderboardEvent event
   *
   * @param success if success
   * @param paramApiRequest the request
   * @param paramJSONObject the resulting JSON
   */
  private void onLeaderboardLoaded(boolean success, ApiRequest paramApiRequest, JSONArray paramJSONObject) {
    // Unlike sections, an empty leaderboard array is accepted and saved.
    if (success && paramJSONObject != null) {
      saveLeaderboardJson(paramJSONObject);
      leaderboard = parseLeaderboard(paramJSONObject);
      EventBus.post(new LeaderboardEvent(leaderboard));
    }
  }

  /**
   * Callback for actions synced
   *
   * @param records the record IDs
   * @param callback optional callback
   * @param success if success
   * @param paramApiRequest the request
   * @param paramJSONObject the resulting JSON
   */
  private void onActionsSynced(List<Integer> records, ResultCallback2<String> callback, boolean success, ApiRequest paramApiRequest, JSONObject paramJSONObject) {
    // On failure nothing is marked synced and the callback is not called.
    if (success && paramJSONObject != null) {
      GameActionStore.markSynchronised(records);
      if (paramJSONObject.has("rank")) {
        // A sync response may carry updated rank data, which refreshes the header stats.
        updateGlobalStats(paramJSONObject.optJSONObject("rank"));
      }
      if (callback != null) {
        JSONArray arr = paramJSONObject.optJSONArray("request");
        if (arr != null && arr.length() >= 1) {
          // Only the last entry of "request" decides the callback result. Any "error" key makes it
          // false, and "info" is passed as the message. Without that array, the callback gets null
          // for both.
          JSONObject result = arr.optJSONObject(arr.length() - 1);
          callback.onResult(result.has("error") ? false : true, result.optString("info"));
        }
        else {
          callback.onResult(null, null);
        }
      }
    }
    syncingActions.removeAll(records);
  }

}
