/*
 * Keeps the attendee's login, profile and sync state for the current event, with one service per
 * event title held in a static map and built through Product. A login runs requireLogin, then
 * presentLogin in a subclass when no token is stored, then onAuthResult, then requireSync or
 * handleResult. On success, handleResult calls clearSessionData, which pushes local favorites,
 * notes, feedback and lists and starts an attendee sync. Profile changes go through updateProfile
 * and sendProfileUpdate, and each success triggers a resync and a RefreshEvent on the main thread.
 * performLogout clears cached state, session prefs, tokens, push tags and caches, re-inits
 * services, and posts LogoutOptions on the main thread.
 */
package com.selbero.azimov.services;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.pritelor.core.user.UserToken;
import com.pritelor.core.user.UserSession;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.AttendeeCategory;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.DatabaseHelper;
import com.selbero.azimov.model.Intro;
import com.selbero.azimov.model.ModelSetup;

import app.config.AppConfig;
import app.config.SemanticsStrings;
import app.core.EbApiRequest;
import app.core.LogoutEvent;
import app.core.SyncPrefs;
import app.core.ThreadPools;
import app.data2.DatabaseManager;
import app.dbsetup.AppModule;
import app.events2.AccessRestrictionUpdater;
import events.PendingRequest;
import app.product.core.ProductModule;
import res.BoolRes;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.Settings;
import app.res.StringRes;
import app.util.AndroidUtils;
import app.util.ApiSupport;
import app.util.FileCache;
import app.util.ImageUtil;
import app.util.LogUtil;
import app.util.SqliteDb;

import maintenance.MaintenanceTask;

import game.GameManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.lang.ref.WeakReference;


import common.ParamsCallback;
import common.PreferenceEditor;
import common.ResultCallback;

import api.ApiEndpoint;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import push.tags.PushTagService;

import bus.EventBus;

import accounts.TokenStore;
import app.services.ContextServicesComponent;
import usermodel.UserProfile;
import usermodel.UserState;
import fields.FormField;
import metrics.MetricsComponent;
import io.reactivex.android.schedulers.AndroidSchedulers;
import app.extensions.FlowExtensionsKt;
import io.reactivex.schedulers.Schedulers;
import app.event.data.EventDto;

public abstract class AttendeeService {
  
  /**
   * Keyed by event title, with the empty string when there is no title, and filled lazily by
   * getInstance. After clearInstances empties it, the next getInstance call builds a fresh
   * service.
   */
  protected static HashMap<String, AttendeeService> instances = new HashMap<>();
  
  /**
   * Set once in the constructor from the event title. It is the key for the token, profile and
   * user id lookups in SyncPrefs.
   */
  protected String accountKey;
  
  /**
   * Filled lazily by getAttendee. It is set back to null on logout and after a successful
   * setProfileHidden, so the next getAttendee builds it again.
   */
  private com.selbero.azimov.model.Attendee cachedAttendee = null;
  
  /**
   * Start in milliseconds of the last throttle window in shouldRefreshNow. At zero, which
   * performLogout restores, the next online check passes for any realistic delay.
   */
  private long lastRefreshTime = 0;
  
  /**
   * While true, performLogout leaves both LogoutOptions flags false. performLogout also resets it
   * at its end, so it affects a single logout.
   */
  private boolean pendingLogout = false;
  
  /**
   * Gets the active categories, or null when the response is missing or parsing throws.
   */
  private interface CategoriesCallback {
	  
	  void onCategoriesLoaded(List<AttendeeCategory> result);
	}
  
  /**
   * Gets the spinner's selected item once the dialog is confirmed; this may be null when the list
   * was empty.
   */
  private interface CategoryPickCallback {
	  
	  void onCategorySelected(AttendeeCategory category);
	}
  
  /**
   * Posted on the EventBus by onAuthResult after each successful authentication, before any
   * confirmation or sync.
   */
  public static class LoginEvent {}
  
  /**
   * Posted as the event itself on the main thread at the end of performLogout, so subscribers can
   * tell what kind of reset is wanted.
   */
  public static class LogoutOptions {
	  
	  /**
	   * Set only on the path where the resource flag is off: a tablet, or a login intro being
	   * shown now, and no pending logout.
	   */
	  public boolean resetAccount;
	  
	  /**
	   * Set only on the path where the resource flag is on: a tablet, or an event that requires
	   * login, and no pending logout.
	   */
	  public boolean resetSession;
	}
  
  /**
   * Synchronized so two callers with the same title cannot both miss the map and create two
   * services. Example: with no event title, the key "" is used.
   */
  public static synchronized AttendeeService getInstance() {
	  
	  String eventTitle = ModelSetup.getEventTitleOrEmpty();
	  
	  AttendeeService service = instances.get(eventTitle);
	  
	  if (service == null) {
		  
		  // Product chooses the concrete subclass, so the abstract hooks such as presentLogin are
		  // filled in there.
		  service = Product.getInstance().createServices();
		  
		  instances.put(eventTitle, service);
		}
	  
	  return service;
	}
  
  /**
   * After this, later getInstance calls build new services, while references already held keep
   * their own accountKey and cached attendee.
   */
  public static void clearInstances() {
	  
	  instances.clear();
	}
  
  /**
   * Whether the app asks for a login before its content shows (setting CONFIG_login_required, else
   * the login_required resource).
   */
  public static boolean isLoginRequired(Context context) {
	  
	  return Settings.getBooleanOrResource("CONFIG_login_required", BoolRes.login_required);
	}
  
  /**
   * Makes the given event the current one (by id, else by code); false when neither is given.
   */
  public void switchEvent(String eventId, String eventCode, ResultCallback callback) {
	  
	  // The id wins over the code. For example, ("", "ABC") selects "ABC", while ("12", "ABC")
	  // selects "12".
	  String event = AndroidUtils.hasText(eventId) ? eventId : eventCode;
	  
	  if (!AndroidUtils.hasText(event)) {
		  
		  callback.onResult(false);
		  
		  return;
		}
	  
	  // The chosen value becomes the current database name. The callback then reports true without
	  // waiting on anything else.
	  Product.getInstance().getComponent(AppInfoProvider.class).setCurrentDbName(event);
	  
	  callback.onResult(true);
	}
  
  protected AttendeeService() {
	  
	  this.accountKey = ModelSetup.getEventTitleOrEmpty();
	}
  
  /**
   * Called from the attendee filter after a successful profile update, to mark a profile as
   * present for this accountKey. The context is not read.
   */
  public void resetCache(Context context) {
	  
	  SyncPrefs.markProfileExists(this.accountKey);
	}
  
  /**
   * Must show the login UI and report through the callback. requireLoginOrRetry calls it only
   * while isAuthenticated is false.
   */
  public abstract void presentLogin(FragmentActivity activity, final ResultCallback callback);
  
  /**
   * Whether a local login is accepted when the external sync login does not succeed.
   */
  public boolean allowsLocalLogin() {
	  
	  // ExternalAttendeeService.syncAfterLogin reads this to turn a failed or code-0 sync login
	  // into success.
	  return false;
	}
  
  public boolean isAttendeeListEnabled() {
	  
	  // Needs both the attendee_list feature to be enabled and the user not to have opted out, a
	  // state that setProfileHidden sets.
	  return FeatureRestrictions.getInstance().isFeatureEnabled(FeatureRestrictions.RestrictedFeature.attendee_list) && (!SyncPrefs.isAttendeeListOptedOut());
	}
  
  public boolean isSyncEnabled() {
	  
	  return (SyncPrefs.isAttendeeListOptedOut());
	}
  
  @Deprecated
  @SuppressLint("CheckResult")
protected void clearDatabase() {
	  
	  // The clear runs on the io scheduler without being disposed. first(FALSE) yields FALSE if
	  // the stream completes empty, and logDatabaseClearError then logs that.
	  AppModule db = Product.getInstance().getComponent(AppModule.class);
	  
	  FlowExtensionsKt.toObservable(db.createCacheManager().clear())
			.first(Boolean.FALSE)
			.subscribeOn(Schedulers.io())
			.subscribe(AttendeeService::logDatabaseClearError);
	  
	}
  
  private static void logDatabaseClearError(Boolean success, Throwable error) throws Exception {
	  
	  // Logs on any error and on any result other than TRUE. For example, an empty stream gives
	  // FALSE, which is logged with "null" as the error.
	  if (error != null || !Boolean.TRUE.equals(success)) {
		  
		  LogUtil.logDebug("AttendeeApi", "Failed to clear database: " + error);
		}
	}
  
  /**
   * Nothing happens when optedIn is false. When it is true, the tag named by the user id is
   * deleted, provided a push service exists.
   */
  protected void updateDeviceTags(boolean optedIn) {
	  
	  if (optedIn) {
		  
		  // The user id is found through the app info auth key, not through accountKey.
		  long userId = SyncPrefs.getUserId(Product.getInstance().getComponent(AppInfoProvider.class).createAppInfo().getAuthKey());
		  
		  PushTagService push = Product.getInstance().getComponent(ProductModule.class).getOptionalPresentation();
		  
		  if (push != null) {
			  
			  push.deleteTag(Long.toString(userId));
			}
		}
	}
  
  //Login helper
  
  public ParamsCallback createAttendeeFilter(Activity activity, final ResultCallback callback) {
	  
	  
	  // Keeps the application context for resetCache and only a weak reference to the activity, so
	  // a slow category request does not hold the activity alive.
	  final Context appContext = activity.getApplicationContext();
	  
	  final WeakReference<Activity> weakActivity = new WeakReference<>(activity);
	  
	  return new ParamsCallback() {
		  
		  @Override
		  public void onParams(final Map<String, String> params) {
			  
			  // On true it marks the cache, then reports true. Otherwise it passes false or null
			  // to the caller unchanged.
			  final ResultCallback clearCallback = (result) -> {
				  
				  if (result != null && result) {
					  
					  resetCache(appContext);
					  
					  callback.onResult(true);
					  
					} else {
					  
					  callback.onResult(result);
					}
			  };
			  
			  // When a category is mandatory, the profile update waits for a pick. The picker
			  // cannot be cancelled, so confirming is the only way forward.
			  if (AppConfig.isAttendeeCategoryMandatory()) {
				  
				  // Fetch the categories from the server & then let the attendee pick one
				  fetchCategories((categories) -> {
					  
					  Activity current = weakActivity.get();
					  
					  // If the fetch failed (null) or the activity is gone, the flow ends with
					  // false and no profile update is sent.
					  if (categories != null && current != null) {
						  
						  showCategoryPicker(current, categories, (category) -> {
							  
							  updateProfile(params, category, clearCallback);
						 });
						  
						}
					  else {
						  
						  callback.onResult(false);
						}
					});
				}
			  else {
				  
				  // No mandatory categories, continue with the login
				  updateProfile(params, null, clearCallback);
				}
			}
		  
		  
		  // A parameter error ends the flow with false, and nothing is sent.
		  @Override
		  public void onError(String message) {
			  
			  callback.onResult(false);
			}
	  };
  }
  
  public boolean isSessionValid() {
	  
	  // Both a stored token and a non-null user session state are required.
	  return (isAuthenticated() && hasActiveSession());
	}
  
  @Deprecated
  public boolean hasActiveSession() {
	  
	  return (Product.getInstance().getComponent(UserSession.class).getState() != null);
	}

  /**
   * Looks only at the token stored under accountKey.
   */
  public boolean isAuthenticated() {
    
    //True as soon as a token is stored
    return SyncPrefs.hasToken(this.accountKey);
  }
  
  /**
   * A null argument keeps the current flag. In either case performLogout runs and then resets the
   * flag.
   */
  public void logoutWithFlag(Boolean pendingLogout) {
    
    if (pendingLogout != null) {
      
      this.pendingLogout = pendingLogout;
    }
    
    performLogout();
  }

  /**
   * Runs clearSessionData at most once per sync delay, and only while online. Calling
   * shouldRefreshNow also moves the throttle window forward.
   */
  public void logoutIfExpired(Activity activity) {
	  
	  if (shouldRefreshNow()) {
		  
		  clearSessionData(activity);
		}
	}
  
  /**
   * Called by performLogout before the session prefs are cleared. ExternalAttendeeService
   * overrides it to remove the stored external credentials.
   */
  public void onSessionCleared() {}
  
  public boolean hasCachedData(Context context) {
	  
	  return (SyncPrefs.hasProfile(accountKey));
	}
  
  public void requireLogin(FragmentActivity activity, final SyncCallback callback) {
    
	// The usual entry point, with the secondary-details confirmation check turned on.
	requireLoginOrRetry(activity, callback, true);
  }
  
  public void requireLoginOrRetry(final FragmentActivity activity, final SyncCallback callback, final boolean checkConfirmation) {
	  
	  // Both branches end in onAuthResult, so the rest of the flow does not depend on whether a
	  // login screen was shown.
	  ResultCallback authCallback = (success) -> onAuthResult(checkConfirmation, activity, callback, success);
	  
	  if (!isAuthenticated()) {
		  
		  // Shown only while no token is stored under accountKey. An already authenticated user
		  // goes straight on with true.
		  presentLogin(activity, authCallback);
		}
	  
	  else {
		  
		  authCallback.onResult(true);
		}
	}
  
  protected void clearSessionData(Activity activity) {
    
    // Does nothing without a token. When one exists, local favorites, notes, feedback and lists
    // are pushed, the game is refreshed, then attendees and messages sync.
    if (isAuthenticated()) {
      
      FavoriteSync.getInstance().sync(null);
      
      com.pritelor.core.model.Product.getInstance().getComponent(NoteSyncApi.class).requestSync();
      
      // Send the stored feedback
      com.pritelor.core.model.Product.getInstance().getDeviceInfo().sync(null);
      
      com.pritelor.core.model.Product.getInstance().getComponent(ListSyncHandler.class).sync();
      
      GameManager.getInstance().refresh();
      
      syncAttendees((saved)-> {
    	  
    	  onSyncDone(saved);
      });
      
      MessageService.getInstance().syncAll();
      
      // Posted as soon as the syncs are started, not after they finish.
      EventBus.post(new SessionClearedEvent());
    }
  }
  
  /**
   * Direct messages sync on every sync callback, including in-progress ones (null). Device tags
   * are updated only for a non-null result.
   */
  private void onSyncDone(Boolean saved) {
	  
	  AttendeeMessagingApi.getInstance().syncDirectMessages(Controller.getContext());
	  
	  if (saved != null) {
		  
		  updateDeviceTags(saved);
		}
	  
  }
  
  public void fetchCategories(final CategoriesCallback callback) {
	  
	  // The array response goes to parseCategories, which calls the callback exactly once for each
	  // response.
	  EbApiRequest.create(ApiEndpoint.profile_get_categories)
		  .withArrayCallback((success, request, response) -> AttendeeService.parseCategories(callback, success, request, response))
		  .enqueue();
	}
  
  /**
   * Keeps only entries whose "active" string is "1". Example:
   * [{"id":3,"category":"A","active":"1"},{"id":4,"category":"B","active":"0"}] gives one
   * category, id 3, titled "A". Any missing key or bad entry throws, and then the callback gets
   * null for the whole list.
   */
  private static void parseCategories(final CategoriesCallback callback, boolean success, ApiRequest request, JSONArray response) {
	  
	  try {
		  
		  if (response != null) {
	         
			 List<AttendeeCategory> categories = new ArrayList<>(response.length());
			                  
	         for (int index = 0; index < response.length(); index++) {
	    	  
	    	 JSONObject nextCategory = response.getJSONObject(index);
	    	 
	    	 if (nextCategory.getString("active").equals("1")) {
	    	   
	    	   int categoryId = nextCategory.getInt("id");
	    	   
	    	   String title = nextCategory.getString("category");
	    	 
        	   AttendeeCategory category = new AttendeeCategory(categoryId);
    	       
        	   category.setTitle(title);
	           
    	       categories.add(category);
	    	  }
	        }
	          
	         callback.onCategoriesLoaded(categories);
		  
		  }else {
			  
			  callback.onCategoriesLoaded(null);
			}
		} 
	  catch (Exception e) {
	        
		  LogUtil.logWarningOrError("AttendeeApi", "Error retrieving attendee categories", e);
	        
		  callback.onCategoriesLoaded(null);
	      	    	
		}
	}
  
  private void showCategoryPicker(Activity activity, List<AttendeeCategory> categories, CategoryPickCallback callback) {
	  
	  // The dialog is built on the main thread, because the category callback can arrive on
	  // another thread.
	  AndroidUtils.runOnMainThread(() -> presentCategoryDialog(activity, categories, callback));
	}
  
  /**
   * The list is raw, so the spinner shows each item's toString.
   */
  private static void presentCategoryDialog(Activity activity, List categories, CategoryPickCallback callback) {
	  
	  View view = View.inflate(activity, LayoutIds.category_dialog, null);
	  
	  String prompt = SemanticsStrings.getCategoryPrompt();
	  
	  ((TextView) view.findViewById(ResourceIds.category_prompt)).setText(prompt);
	  
	  Spinner spinner = view.findViewById(ResourceIds.category_spinner);
	  
	  spinner.setAdapter(new ArrayAdapter(activity, android.R.layout.simple_spinner_dropdown_item, android.R.id.text1, categories));
	  
	  AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	  
	  builder.setView(view);
	  
	  builder.setTitle(StringRes.category_dialog_title);
	  
	  // Not cancelable, and there is only a confirm button, so the user must pick a category.
	  builder.setCancelable(false);
	  
	  builder.create();
	  
	  // show() creates a new dialog from the builder's current state, so the button added here is
	  // included.
	  builder.setPositiveButton(StringRes.category_dialog_confirm, (dialog, which) -> onCategoryPicked(spinner, callback, dialog, which));
	  
	  builder.show();
	}

  private static void onCategoryPicked(Spinner spinner, CategoryPickCallback callback, DialogInterface dialog, int which) {
	  
	  // Dismisses first, then reports. With an empty spinner the selected item is null, and
	  // updateProfile then sends no "categories" key.
	  dialog.dismiss();
	  
	  AttendeeCategory category = (AttendeeCategory)spinner.getSelectedItem();
	  
	  callback.onCategorySelected(category);
	}
  
  /**
   * Builds {"data":{...},"categories":...}. For example, {profile_visible:"1"} with no category
   * gives {"data":{"profile_visible":"1"}}. A JSONException is logged, and whatever root was built
   * so far is still sent.
   */
  public void updateProfile(Map<String, String> fields, AttendeeCategory category, ResultCallback callback) {
	  
	  JSONObject root = new JSONObject();
	  
	  try {
		  
		  JSONObject data = new JSONObject();
		  
		  for (Map.Entry<String, String> entry: fields.entrySet()) {
			  
			 data.put(entry.getKey(), entry.getValue());
			}
		  
		  root.put("data", data);
		  
		  if (category != null) {
			  
			 root.put("categories", category.getVersion());
			}
		  
		} 
	  catch (JSONException e) {
		  
		   LogUtil.logDebugOrError("AttendeeApi", "updateAttendeeProfile", e);
		}
	  
	  sendProfileUpdate(root, callback);
	}
  
  public void setProfileVisible(final ResultCallback callback) {
	  
	  HashMap<String, String> fields = new HashMap<>(3);
	  
	  fields.put("profile_visible", "1");
	  
	  // The map's three-slot capacity only sizes the map; it holds a single field.
	  updateProfile(fields, null, (success) -> { onProfileVisibleSet(callback, success); } );
	}
  
  private static void onProfileVisibleSet(final ResultCallback callback, Boolean success) {
	  
	  // The opt-out is cleared whatever the outcome, and the result is then passed on.
	  SyncPrefs.setAttendeeListOptOut(false);
	  
	  callback.onResult(success);
	}
  
  public void setProfileHidden(final ResultCallback callback) {
	  
	  HashMap<String, String> fields = new HashMap<>(3);
	  
	  fields.put("profile_visible", "0");
	  
	  updateProfile(fields, null, (success) -> { onProfileHidden(callback, success); } );
	}
  
  /**
   * Only on success does this drop the cached attendee, set the opt-out and clear the local
   * database. A false or null result goes to the callback unchanged.
   */
  private void onProfileHidden(ResultCallback callback, Boolean success) {
	  
	  if (success != null && (success)) {
		  			  
		  cachedAttendee = null; 
		 
		  SyncPrefs.setAttendeeListOptOut(true);
		 
		  clearDatabase();
		  
		  if (callback != null) {
			  
			  callback.onResult(true);
			}
		}
	  
	  else if (callback != null) {
		  
		  callback.onResult(success);
		}
	}
  
  public void clearProfilePicture(ResultCallback callback) {
	  
	  HashMap<String, String> fields = new HashMap<>();
	  
	  // Both picture URLs are sent as empty strings in the same update.
	  fields.put("picture_url", "");
	  
	  fields.put("picture_big_url", "");
	  
	  updateProfile(fields, null, callback);
	}
  
  /**
   * Sends the image file as the attendee's new profile picture; on success the attendees sync
   * again, so the new picture URLs come back, as after a profile update.
   */
  public void uploadProfilePicture(String imagePath, ResultCallback callback) {
	  
	  EbApiRequest.create(ApiEndpoint.profile_picture)
		.withImageContent()
			.withFile(new java.io.File(imagePath))
			.withObjectCallback((success, request, response) -> onProfilePictureUploaded(callback, success))
		.enqueue();
	}
  
  /**
   * Notifies the caller before the resync starts. Because syncAttendees can call back more than
   * once, each call posts its own RefreshEvent.
   */
  private void onProfilePictureUploaded(ResultCallback callback, boolean success) {
	  
	  notifyResult(success, callback);
	  
	  if (success) {
		  
		  syncAttendees((result)-> { AndroidUtils.runOnMainThread(() -> postRefreshEvent()); });
		}
	}
  
  public void sendProfileUpdate(JSONObject attendeeJson, ResultCallback callback) {
	  
	  Map<String, String> params = new HashMap<>(4);
	  
	  // The whole update JSON travels as one string parameter, "updates".
	  params.put("updates", attendeeJson.toString());
	  
	  String authToken = Product.getInstance().getExternalToken();
	 
	  // auth_token is added only when the external token has text.
	  if (AndroidUtils.hasText(authToken)) {
		  
		  params.put("auth_token", authToken);
		}
	  
	  EbApiRequest.create(ApiEndpoint.profile_update)
		.withParams(params)
			.withObjectCallback((success, request, response) ->  onProfileUpdated(callback, attendeeJson, success, request, response))
		.enqueue();
	}
  
  private void onProfileUpdated(final ResultCallback callback, JSONObject attendeeJson, boolean success, ApiRequest request, JSONObject response) {
	  
	  if (!success) {
		  
		  notifyResult(false, callback);
		  
	  } 
	  
	  else {
		  
		  // Runs before the caller is notified, so the session profile is already merged when the
		  // callback runs.
		  mergeAuthToken(request, attendeeJson);
		  
		  notifyResult(true, callback);
		  
		  syncAttendees((result)-> { AndroidUtils.runOnMainThread(() -> postRefreshEvent()); });
		  
		}
	}
  
  /**
   * Merges only when the request params hold a "token" equal to the stored token's value and a
   * session state exists. The parsed profile is then merged into the existing one and the
   * tracker's user id is set again.
   */
  private void mergeAuthToken(ApiRequest request, JSONObject attendeeJson) {
    
    Object authToken = request.getParams().get("token");
    
    if (attendeeJson != null && authToken != null) {
      
      UserProfile user = SyncLoginRequest.makeUser(attendeeJson);
      
      UserSession userSession = Product.getInstance().getComponent(UserSession.class);
      
      UserState loginUser = userSession.getState();
      
      UserToken currentKey = TokenStore.get(userSession);
      
      if (loginUser != null && currentKey != null && authToken.toString().equals(currentKey.getValue())) {
        
        // Merge the existing details with the new details
        UserProfile existingDetails = loginUser.getProfile();
        
        if (existingDetails != null && user != null) {
          
          UserProfile details = userSession.mergeProfile(existingDetails, user);
          
          userSession.setProfile(loginUser.getId(), details);
          
          UserState record = userSession.getStateFor(loginUser.getId());
          
          if (record != null) {
            
            Product.getInstance().getComponent(MetricsComponent.class).getUserTracker().setUserId(String.valueOf(record.getId()));
          }
        }
      }
    }
  }
  
  /**
   * Stores the tokens with an expiry of 0, then starts a refresh. If the refresh fails,
   * onSyncTokenReady removes all three values.
   */
  public void storeSyncTokens(String token, String refreshToken, final ResultCallback callback) {
	  
	  PreferenceEditor prefs = SyncPrefs.getUserPrefs();
	  
	  prefs.putString("Sync_token", token);
	  
	  prefs.putLong("Sync_token_expires", 0L);
	  
	  prefs.putString("Sync_refresh_token", refreshToken);
	  
	  SyncRefreshTokenRequest.startRefresh((success, statusCode) -> { onSyncTokenReady(callback, success, statusCode); } );
	}
  
  private void onAuthResult(boolean checkConfirmation, final FragmentActivity activity, final SyncCallback callback,
		Boolean success) {
	  
	  // Success posts LoginEvent. Note that the confirmation path and the sync path can both run,
	  // so the callback may be notified twice: once through notifyCallback and once through
	  // handleResult.
	  if (success != null && (success)) {
	        
        EventBus.post(new LoginEvent());
        
        // Do we need to confirm secondary details?
        if (checkConfirmation && requiresConfirmation()) {
          
        	prepareLogin(activity, (result) ->  notifyCallback(callback, result));
        }
        
        // getInstance returns the service for the current event title, which may not be this
        // instance.
        if (getInstance().isAttendeeListEnabled()) {
          
          requireSync(activity, callback);
        }
        
        else {
          
          handleResult(activity, true, callback, false);
        }
      }
      
      else {
        
        handleResult(activity, success, callback, false);
      }
	}

  /**
   * By default no confirmation step runs. Subclasses that return true should also override
   * prepareLogin.
   */
  public boolean requiresConfirmation() {
    
    return false;
  }
  
  public void prepareLogin(Activity activity, ResultCallback callback) {}
  
  /**
   * A true result gives onSuccess(false), false gives onFailure, and a null result also gives
   * onSuccess(false).
   */
  private static void notifyCallback(SyncCallback callback, Boolean result) {
	  
	  if (callback != null) {
		  
		  if (result != null) {
			  
			  if ((result)) {
				  
				 callback.onSuccess(false);
				}
		 
			  else {
				  
				 callback.onFailure();
				}
			}
		  
		  else {
			  
			 callback.onSuccess(false);
			}
		}
	}
  
  private void onSyncTokenReady(ResultCallback callback, boolean success, int code) {
	  
	  // A failed refresh wipes the tokens that storeSyncTokens just stored, so isAuthenticated
	  // sees no stale token.
	  if (!success) {
		  
		  // Remove the stored tokens
		  
		  PreferenceEditor prefs = SyncPrefs.getUserPrefs();
		  
		  prefs.putString("Sync_token", null);
		  
		  prefs.putLong("Sync_token_expires", 0L);
		  
		  prefs.putString("Sync_refresh_token", null);
		}
	  
	  onSyncComplete(success, code, callback);
	}
  
  /**
   * A hook for subclasses; by default the code is ignored and only success is passed on.
   */
  protected void onSyncComplete(boolean success, int code, ResultCallback callback) {
	  
	  callback.onResult(success);
	}
  
  public void performLogout() {
    
    Context context = Controller.getContext();
    
    // Resetting the throttle lets the next shouldRefreshNow call pass as soon as the device is
    // online.
    lastRefreshTime = 0;
    
    //Clear the stored attendee
    cachedAttendee = null;
    
    //Send a logout request
    String token = SyncPrefs.getTokenFor(this.accountKey);
    
    // The token is read before clearSession runs, so the logout request is queued only when a
    // token exists.
    if (AndroidUtils.hasText(token)) {
      
      EbApiRequest.create(ApiEndpoint.logout).get().enqueue();
    }
    
    ApiSupport.clearHmacKey();
    
    //Store the user permissions before reset
    List<String> existingPermissions = SyncPrefs.getUserPermissions(); 
    
    // The subclass hook runs here, while the session prefs are still present.
    onSessionCleared();
    
    //Clear the session tokens
    SyncPrefs.clearSession(context);
    
    //Refresh the access restrictions if the permissions changed
    if (!Objects.equals(SyncPrefs.getUserPermissions(), existingPermissions)) {
      
      // The permissions were read before the session was cleared, so a change such as ["a"]
      // becoming [] triggers a restriction refresh on the disk pool.
      ThreadPools.getDiskPool().executeRunnable(() -> refreshWidgets());
    }
    
    MetricsComponent metrics = Product.getInstance().getComponent(MetricsComponent.class);
    
	// The logout event is dispatched unchanged through identity, then the metrics are flushed.
	metrics.getEventDispatcher().dispatch(new LogoutEvent(), (event) -> identity(event));
    
    metrics.getFlusher().flush();
    
    //Reset the user session
    Product.getInstance().getComponent(UserSession.class).clear();
    
    //Reset the group code
    AppInfoProvider appInfo = Product.getInstance().getComponent(AppInfoProvider.class);
    
    // The group code is set to empty rather than removed.
    appInfo.setAttendeeGroupCode("");
    
    DatabaseManager.getInstance().reset();
    
    TokenStore.getInstance().clear();
    
    //Clear all tags
    PushTagService push = Product.getInstance().getComponent(ProductModule.class).getOptionalPresentation();
    
    if (push != null) {
      
      push.setTagValues("role", null);
      
      push.setTagValues("ua_tag", null);
      
      push.deleteTag(null);
    }
    
    //Remove any cached attendees
    clearDatabase();
    
    LogoutOptions options = new LogoutOptions();
    
    // The resource-flag path can set only resetSession, and the other path can set only
    // resetAccount.
    if (AppConfig.isResourceFlagEnabled()) {
      
      EventDto event = appInfo.createAppInfo().getEvent();
      
      // Example: a tablet with pendingLogout false gives resetSession true. With pendingLogout
      // true, both options stay false.
      if (!pendingLogout && (context.getResources().getBoolean(BoolRes.tablet) || (event != null && event.isLoginRequired()))) {
        
        options.resetSession = true;
      }
    }
    
    else {
      
      SqliteDb database = DatabaseHelper.getDatabase();
      
      boolean resetAccount = context.getResources().getBoolean(BoolRes.tablet);
      
      // The login intro is shown once: marking it shown here forces resetAccount for this logout
      // only.
      if (database != null && Intro.shouldShowLoginIntro()) {
        
        Intro.markLoginIntroShown();
        
        resetAccount = true;
      }
      
      if (!pendingLogout && resetAccount) {
        
        options.resetAccount = true;
      }
    }
    
    // Reset here so a pending flag set by logoutWithFlag applies to a single logout.
    pendingLogout = false;
    
    //Clear cached images
    ImageUtil.clearCache();
    
    //Clear file cache
    FileCache.getInstance().clearMemory();
    
    //Re-init account specific services
    ContextServicesComponent services = Product.getInstance().getComponent(ContextServicesComponent.class);
    
    // Services are re-inited for the same accountKey, because a logout does not change the event.
    services.init(this.accountKey);
    
    // The options are posted on the main thread after every synchronous reset above has run.
    AndroidUtils.runOnMainThread(() -> postLogoutEvent(options));
  }
  
  private static LogoutEvent identity(LogoutEvent event) {
	  return event;
	}
  
  
  private static void postLogoutEvent(final LogoutOptions options) {
	  
	  EventBus.post(options);
	}
  
  private static void refreshWidgets() {
	  
	  AccessRestrictionUpdater accessUpdater = new AccessRestrictionUpdater();

	  accessUpdater.updateAccessRestrictions(true);
	}
  
  /**
   * Hook for subclasses; does nothing by default.
   */
  public void onAuthFlow(Activity activity, final ShareType type, final ResultCallback callback) {
  }
  
  /**
   * Hook for subclasses; does nothing by default.
   */
  public void onAuthFlowCancelled(Activity activity, final ShareType type, final ResultCallback callback) {
  }
  
  public void queueRequest(String name, ResultCallback callback) {
	  
	  // A new request is named and started right away. Nothing in this class keeps a reference to
	  // it.
	  PendingRequest request = new PendingRequest();
	  
	  request.setName(name);
	  
	  request.start(callback);
	}
  
  protected void notifyResult(boolean success, ResultCallback resultCallback) {
	  
	  if (resultCallback != null) {
		  
		 resultCallback.onResult(success);
		}
	}
  
  //Sync/Refresh
  
  private void postRefreshEvent() {
	  
	  EventBus.post(new RefreshEvent());
	}
	
  	/**
  	 * The return value tells whether an auto-login attempt began. The default reports false to the
  	 * callback and returns false.
  	 */
  	public boolean tryAutoLogin(ResultCallback callback, boolean useFaceId) {
  		
  		if (callback != null) {
  			
  			callback.onResult(false);
  	    }
  		
  		return false;
  		
  	}
  
    /**
     * Offline, it returns false and leaves the timestamp alone. Example: with syncDelay 60, the
     * delay is 60000 ms, so after a pass at time t every call before t+60000 returns false.
     */
    private boolean shouldRefreshNow() {
	  
	  if (!ApiSupport.isNetworkAvailable()) {
		  
		  return false;
		}
	  
	  long now = System.currentTimeMillis();
	  
	  long delay = AppConfig.syncDelay() * 1000L;
	  
	  if ( (now - lastRefreshTime) > delay) {
		  
		  lastRefreshTime = now;
		  
		  return true;
		}
	  
	  return false;
	}
	
	public long getAttendeeId() {
	  
	  return SyncPrefs.getUserId(this.accountKey);
	}
	
	public String getAuthToken() {
		
		// Prefers the serial stored in the prefs. If there is none it falls back to the attendee's
		// serial, and the result is null when neither exists.
		String authToken = SyncPrefs.getOriginalSerial(this.accountKey);
		
		if (authToken == null) {
		 	
		 	DataObject attendee = getAttendee();
		 	
		 	if (attendee != null) {
		 		
		 		authToken = attendee.getOriginalSerial();
		 	}
		 }
		
		return authToken;
	}

	/**
	 * The id comes from getInstance(), the service for the current title. Only an attendee with a
	 * serial is cached; otherwise null is returned and the attendee is rebuilt on each call.
	 */
	public com.selbero.azimov.model.Attendee getAttendee() {
	  
	  if (this.cachedAttendee == null) {
	  
		  long attendeeId = getInstance().getAttendeeId();

		  com.selbero.azimov.model.Attendee attendee = new com.selbero.azimov.model.Attendee(attendeeId);
	    
	      boolean valid = attendee.hasSerial();

	      this.cachedAttendee = (valid) ? attendee : null;
     }
	  
	  return this.cachedAttendee;
	}
	
	@SuppressLint("CheckResult")
	public void syncAttendees(final ResultCallback callback) {
		
		AppModule db = Product.getInstance().getComponent(AppModule.class);
		
		// Empty optionals are skipped. The work runs on io and the callbacks on the main thread.
		// The subscription is not disposed, so the callback can fire many times.
		FlowExtensionsKt.toOptionalObservable(db.createUserSync().observeSync())
				.filter(Optional::isPresent)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe((value) -> { handleSyncOptional(callback, value); },
								(error) -> { handleSyncError(callback, error); } );
		
	 }

    /**
     * The three checks are independent, so one status may cause several callbacks: in progress
     * gives null, success gives true, an error gives false.
     */
    private static void handleSyncOptional(ResultCallback callback, Optional value) throws Exception {

        MaintenanceTask.Status status = (MaintenanceTask.Status)value.get();

        LogUtil.logInfo("AttendeeApi", "sync: " + status);

        if (status.isInProgress()) {

            callback.onResult(null);
        }

        if (status.isSuccess()) {

            callback.onResult(true);
        }

        if (status.getError() != null) {

            callback.onResult(false);
        }
    }

    private static void handleSyncError(ResultCallback callback, Throwable error) throws Exception {

        // A stream error reports false, and the error itself is dropped.
        callback.onResult(false);
    }

    public static boolean isTablet (Context context) {
    	
    	return context.getResources().getBoolean(BoolRes.tablet);
    }
	
	// Fetching
	
	protected void fetchAttendees(Activity activity, ResultCallback callback) {
	  
	  // With empty params, the filter either shows the category picker or sends an update with
	  // empty "data".
	  Map<String, String> params = Collections.emptyMap();
	  
	  createAttendeeFilter(activity, callback).onParams(params);
	}
	
	private void requireSync(final Activity activity, final SyncCallback callback) {
	  
	  // With cached data, a plain sync runs and reports fetched=false. Without it, the full fetch
	  // flow runs and reports fetched=true.
	  if (hasCachedData(activity)) {
 
		  syncAttendees((result) -> { handleSyncResult(activity, callback, result); });
	   }
	 
	  else {
	    
		  startFetch(activity, (result) -> { handleSyncResultQuietly(activity, callback, result); });
	   }
	 }
 
 	private void handleSyncResult(Activity activity, final SyncCallback callback, Boolean result) {
					
	  handleResult(activity, result, callback, false);
					
	  // Posted after every sync callback, including in-progress ones.
	  postRefreshEvent();
	}
 	
 	private void handleSyncResultQuietly(Activity activity, final SyncCallback callback, Boolean result) {
		
		  handleResult(activity, result, callback, true);
		}
	
	private void startFetch(Activity activity, ResultCallback callback) {
    
		  fetchAttendees(activity, callback);
		}

	/**
	 * True runs clearSessionData and then onSuccess(fetching). False gives onFailure. Null, for
	 * example an in-progress sync, gives onUnknownResult.
	 */
	private void handleResult(Activity activity, Boolean result, SyncCallback callback, boolean fetching) {
    
	  if (result != null) {
      
		  if (result) {
         
			  clearSessionData(activity);
          
			  if (callback != null) {
          
				  callback.onSuccess(fetching);
			   }
		   }
      
		  else if (callback != null) {
        
			  callback.onFailure();
		   }
      	}
	  
      else if (callback != null) {
        
    	  callback.onUnknownResult();
        }
	}
 
	/**
	 * The create-account submit: posts the form's values by field key (the confirmation fields
	 * and a password's confirmation left out) to the account endpoint, and tells the callback whether the account was made.
	 */
	public void onItemsReceived(Collection<FormField> items, final ResultCallback callback) {
		JSONObject body = new JSONObject();
		try {
			// Items with a matching field key are confirmation fields and are skipped, and a null
			// value is sent as JSON null. Example: a password item holding Pair("pw","pw") sends
			// "pw".
			for (FormField item : items) {
				if (item.getMatchingFieldKey() == null) {
					// a password field's value pairs the password with its confirmation: the password goes
					Object value = item.getValue() instanceof kotlin.Pair ? ((kotlin.Pair<?, ?>) item.getValue()).getFirst() : item.getValue();
					body.put(item.getKey(), value != null ? value : JSONObject.NULL);
				}
			}
		} catch (JSONException e) {
			// A JSON error reports false, and no request is sent.
			callback.onResult(Boolean.FALSE);
			return;
		}
		EbApiRequest.create(ApiEndpoint.create_account)
				.withJsonBody(body)
				.withObjectCallback((success, request, response) -> callback.onResult(success))
				.enqueue();
	}

	public boolean isAttendeeOf(DataObject data) {
		
		// The object must be of type "attendee" and its version must equal the stored user id for
		// this accountKey. Null input gives false.
		boolean valid = (data != null && data.isType("attendee"));
		
		if (valid) {
				
			valid = (data.getVersion() == SyncPrefs.getUserId(this.accountKey));
				
		}
		
		return valid;
		
	}
	
	/**
	 * onSuccess's flag is true when the fetch path, rather than a plain sync, produced the
	 * success.
	 */
	public interface SyncCallback {
		  
		  void onSuccess(boolean fetched);
		  
		  void onFailure();
		  
		  void onUnknownResult();
		}
	  
	  public static class RefreshEvent {}
	  
	  public static class ProfileEvent {}
	  
	  public static class SyncEvent {}
	  
	  /**
	   * Posted by clearSessionData once the syncs have been started.
	   */
	  public static class SessionClearedEvent {}

	  
}
