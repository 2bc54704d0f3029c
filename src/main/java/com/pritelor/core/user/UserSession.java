/*
 * Keeps the signed-in user's session (id, profile, list items and accounts) in memory as a
 * UserState, and mirrors it to preference stores, SyncPrefs user data and the local SQLCipher
 * attendee and data_extensions tables. initialize loads the state from storage and preferences on
 * the executor, then registers on the event bus. After that, startSession, setProfile,
 * addAccounts, removeAccount and updateItems each assign a new state under the object lock and
 * persist their part. A profile that cannot be written for lack of a SQLite database waits in
 * pendingProfile. Each RefreshEvent runs restoreSession on the executor, which either writes that
 * profile or rebuilds the profile from the attendee record.
 */
package com.pritelor.core.user;

import android.content.ContentValues;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.GlobalPrefs;
import com.selbero.azimov.services.AttendeeService;

import actions.ResetAction;

import bus.EventBus;

import app.components.ComponentLifecycle;

import app.core.SyncPrefs;
import app.core.ThreadPools;

import database.source.DataSource;

import app.dbsetup.AppModule;

import io.reactivex.disposables.CompositeDisposable;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import database.maintenance.DatabaseMaintenance;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

import app.data2.DatabaseManager;

import common.PreferenceEditor;

import app.product.core.ProductModule;

import javax.inject.Provider;

import push.tags.PushTagService;

import io.reactivex.schedulers.Schedulers;

import usermodel.Account;
import usermodel.ExternalAccount;
import usermodel.ListItem;
import usermodel.ProfileUploader;
import usermodel.SocialAccount;
import usermodel.SqliteUserStorage;
import usermodel.UserProfile;
import usermodel.UserState;
import usermodel.UserStorage;

import app.util.AndroidUtils;
import app.util.LogUtil;
import app.util.MathUtil;

/**
 * Maintains the state of the current user session.
 */
public class UserSession implements ComponentLifecycle {

    /**
     * Holds the upload subscriptions started by pushUserData; clear() disposes them, so pending
     * uploads never post their ResetAction, while the container stays usable for later uploads.
     */
    private final CompositeDisposable subscriptions = new CompositeDisposable();

    /**
     * Supplies preference editors, storage and the push tag service; the package-private
     * constructor lets callers pass their own.
     */
    private final Dependencies deps;

    /**
     * Runs loadStateFromStorage and restoreSession off the caller's thread; the public constructor
     * uses the disk pool.
     */
    private final ExecutorService executor;

    /**
     * Profile waiting for a usable database, set by saveProfileToDatabase and consumed by
     * restoreSession. It is read and written on caller, executor and event-bus threads, sometimes
     * outside the lock, so volatile keeps each write visible.
     */
    private volatile UserProfile pendingProfile;

    /**
     * Asked for a fresh DatabaseMaintenance on every saveProfileToDatabase call, so the data
     * source that is current at that moment is used.
     */
    private final Provider<DatabaseMaintenance> databaseProvider;

    /**
     * Null before loading finishes and after clear(). Every change assigns a new UserState while
     * holding this object's lock, and readers go through currentState.
     */
    private UserState state;

    /**
     * Created lazily by pushUserData or loadStateFromStorage, and replaced on logout.
     */
    private UserStorage storage;

    public UserSession() {
        // Default wiring; database maintenance is resolved only when the provider is first asked.
        this(new Dependencies(), ThreadPools.getDiskPool().getExecutorService(), () -> createDatabaseMaintenance());
    }

    /**
     * Lets dependencies, the executor and the database provider be passed in directly.
     */
    UserSession(Dependencies deps, ExecutorService executor,
                Provider<DatabaseMaintenance> databaseProvider) {
        this.deps = deps;
        this.executor = executor;
        this.databaseProvider = databaseProvider;
    }

    /**
     * Error handler for uploads: it only logs the message, so a failed upload leaves state
     * unchanged and posts no ResetAction.
     */
    private static void logSyncError(Throwable exception) throws Exception {
        LogUtil.logDebug("UserManager", exception.getMessage());
    }

    private static DatabaseMaintenance createDatabaseMaintenance() {
        // Resolved from the AppModule component on each provider call.
        return Product.getInstance().getComponent(AppModule.class).createCacheManager();
    }

    /**
     * Restores the profile of the current user, either from the pending profile or from the
     * local attendee record.
     */
    private void restoreSession() {
        // Takes a snapshot under the lock and works unlocked until the final block; an id of -1
        // means no signed-in user, so there is nothing to restore.
        final UserState internalState = currentState();
        if (internalState == null || -1 == internalState.getId()) {
            return;
        }
        UserProfile profile = null;
        // Taking and clearing the parked profile together means only one reload consumes it.
        synchronized (this) {
            if (pendingProfile != null) {
                profile = pendingProfile;
                pendingProfile = null;
            }
        }
        // The parked profile is written only while it still equals the current profile. A stale
        // one is dropped, and the method falls through to rebuild the profile from the attendee
        // record.
        if ((profile != null) && (profile.equals(internalState.getProfile()))) {
            // If the database is still unavailable, saveProfileToDatabase parks the profile again.
            saveProfileToDatabase(internalState.getId(), profile);
            return;
        }
        final Attendee attendee = new Attendee(internalState.getId());

        // Without a serial there is no local attendee record, so the state is left as it is.
        if (!attendee.hasSerial()) {
            return;
        }

        final String firstName = attendee.getFirstName();
        final String lastName = attendee.getLastName();
        final String profileName = attendee.name();

        final String pictureUrl = attendee.getFallbackImageUrl();
        final String pictureUrlBig = attendee.getPictureBigUrl();
        // The email is used only when the has_email extension is "1"; with "0" or a missing flag
        // the profile gets an empty string even if an email value is stored.
        final String email = "1".equals(attendee.getDataExtension("has_email")) ?
                (attendee.getDataExtension("email")) : "";
        // A missing active field defaults to 0, which counts as inactive.
        final boolean active = attendee.getIntegerField("active", 0) == 1;
        final String displayType = attendee.getDetailsDisplayType();
        final ProfileData profileData = new ProfileData(firstName, lastName,
                profileName,
                pictureUrl, pictureUrlBig, email, active, displayType);
        // Items and accounts come from whatever state is current now, not from internalState,
        // because state may have been replaced while the attendee was read. If it was cleared or
        // now belongs to another user, nothing is written.
        synchronized (UserSession.this) {
            // The state may have been cleared or replaced by another user while the attendee was
            // read unlocked; in that case nothing is written.
            if (state == null || state.getId() != internalState.getId()) {
                return;
            }
            // Only preferences and SyncPrefs are written here. The data came from the database, so
            // it is not written back.
            saveProfile(profileData);
            final SessionBuilder builder = new SessionBuilder()
                    .from(state);
            // Keeps the current items and accounts and replaces only the profile.
            state = new UserState(internalState.getId(), profileData, builder.items, builder.accounts);
        }
    }

    /**
     * Store the account so it can be restored on startup.
     *
     * @param accountId per session account id
     * @param account   account information
     */
    private void storeAccount(String accountId, Account account) {
        // Each account type has its own preference store and key set, which loadStateFromStorage
        // reads back and clearAccount removes. Accounts of any other type are not stored.
        if (account instanceof SyncTokenAccount) {
            // A non-numeric user id falls back to -1, and the null check covers a null result.
            // loadStateFromStorage treats -1 as no stored user.
            Long id = MathUtil.parseLong(account.getUserId(), -1L);
            if (id == null) {
                id = -1L;
            }
            final PreferenceEditor prefs = deps.getPrefs(accountId);
            prefs.putLong("Sync_user_id", id);
            prefs.putString("Sync_token", account.getToken());
            prefs.putLong("Sync_token_expires", account.getExpires());
            prefs.putString("Sync_refresh_token", account.getRefreshToken());
        } else if (account instanceof ExternalAccount) {
            final PreferenceEditor prefs = deps.getExternalPrefs();
            prefs.putString("external_provider_id", account.getProviderId());
            prefs.putString("external_token", account.getToken());
            prefs.putLong("external_token_expires", account.getExpires());
            prefs.putString("external_refresh_token", account.getRefreshToken());
            prefs.putString("external_user_id", account.getUserId());
        } else if (account instanceof SocialAccount) {
            // Composite key that loadStateFromStorage splits back apart and clearAccount compares;
            // provider "p" and user "7" give "p:::7".
            final String key = (account.getProviderId() + ":::"
                    + account.getUserId());
            final PreferenceEditor prefs = deps.getGlobalPrefs();
            prefs.putString("Sync_social_network_id", key);
            prefs.putString("Sync_social_network_provider_id", account.getProviderId());
            prefs.putString("Sync_social_network_user_id", account.getUserId());
            prefs.putString("Sync_social_network_network_token", account.getToken());
            prefs.putString("Sync_social_network_refresh_token", account.getRefreshToken());
            prefs.putLong("Sync_social_network_token_expires", account.getExpires());
        }
    }

    /**
     * Writes each non-null field to the profile preferences and, for most fields, to the matching
     * SyncPrefs user-data key. Null fields keep their previous values, so a partial profile
     * updates only what it carries. A null profile is ignored.
     */
    private void saveProfile(UserProfile profile) {
        if (profile == null) {
            return;
        }
        final String firstName = profile.getFirstName();
        final String lastName = profile.getLastName();
        final String pictureUrl = profile.getPictureUrl();
        final String pictureBigUrl = profile.getPictureBigUrl();
        final String email = profile.getEmail();
        final String profileName = profile.getProfileName();
        final String displayType = profile.getDisplayType();

        final PreferenceEditor prefs = deps.getProfilePrefs();
        if (firstName != null) {
            prefs.putString("external_user_first_name", firstName);
            SyncPrefs.setUserData("first_name", firstName);
        }
        if (lastName != null) {
            prefs.putString("external_user_last_name", lastName);
            SyncPrefs.setUserData("last_name", lastName);
        }
        if (pictureUrl != null) {
            prefs.putString("external_user_picture_url", pictureUrl);
            SyncPrefs.setUserData("picture_url", pictureUrl);
        }
        if (pictureBigUrl != null) {
            prefs.putString("external_user_picture_big_url", pictureBigUrl);
            SyncPrefs.setUserData("picture_big_url", pictureBigUrl);
        }
        if (email != null) {
            prefs.putString("external_user_profile_email", email);
            // The has_email flag is derived from whether the email has text, so an empty email
            // stores "0".
            SyncPrefs.setUserData("has_email", AndroidUtils.hasText(email) ? "1" : "0");
            SyncPrefs.setUserData("email", email);
        }
        // Profile name, active flag and display type go to preferences only, not to SyncPrefs.
        if (profileName != null) {
            prefs.putString("external_user_profile_name", profileName);
        }
        final Boolean active = profile.getActive();
        if (active != null) {
            prefs.putBoolean("external_user_profile_active", active);
        }
        if (displayType != null) {
            prefs.putString("external_user_profile_display_type", displayType);

        }
    }

    /**
     * store user profile information in local database
     *
     * @param actor   actor id
     * @param profile user profile
     */
    private void saveProfileToDatabase(final long actor, final UserProfile profile) {
        // With no data source the profile is parked, to be retried by restoreSession after the
        // next RefreshEvent.
        final DataSource dataSource = databaseProvider.get().currentDataSource();
        if (dataSource == null) {
            pendingProfile = profile;
            return;
        }
        final Object instance = dataSource.getDatabase();
        // Only a SQLCipher database can be written; any other database object is treated like no
        // database.
        if (!(instance instanceof SQLiteDatabase)) {
            pendingProfile = profile;
            return;
        }
        boolean success = false;
        final SQLiteDatabase database = (SQLiteDatabase) instance;
        // Cleared before the write, so a failing transaction is logged but the profile is not
        // parked for retry.
        pendingProfile = null;
        try {
            database.beginTransaction();

            // Each field becomes a data_extensions row keyed by serial and key; CONFLICT_REPLACE
            // replaces a row that clashes with a table constraint instead of failing.
            insertExtension(database, actor, "first_name",
                    profile.getFirstName());
            insertExtension(database, actor, "last_name",
                    profile.getLastName());
            insertExtension(database, actor, "picture_url",
                    profile.getPictureUrl());
            insertExtension(database, actor, "picture_big_url",
                    profile.getPictureBigUrl());
            insertExtension(database, actor, "has_email",
                    AndroidUtils.hasText(profile.getEmail()) ? "1" : "0");

            insertExtension(database, actor, "email",
                    profile.getEmail());

            // Metadata entries are written after the fixed keys, in the same transaction.
            final Map<String, String> mapping = profile.getMetadata();
            if (mapping != null) {
                for (Map.Entry<String, String> pair : mapping.entrySet()) {
                    insertExtension(database, actor, pair.getKey(), pair.getValue());
                }
            }

            final ContentValues cv = new ContentValues();
            cv.put("first_name", profile.getFirstName());
            cv.put("last_name", profile.getLastName());
            cv.put("picture_url", profile.getPictureUrl());
            cv.put("active", profile.getActive());

            cv.put("details_display_type", profile.getDisplayType());

            // An existing attendee row is updated in place; otherwise a new row is inserted
            // carrying the serial.
            if (new Attendee(actor).hasSerial()) {
                database.update("attendee", cv, "serial=?",
                        new String[]{String.valueOf(actor)});
            } else {
                cv.put("serial", actor);
                database.insert("attendee", null, cv);
            }
            // Commits only if every statement ran; endTransaction in the finally block rolls back
            // after an SQLiteException.
            database.setTransactionSuccessful();
            success = true;
        } catch (SQLiteException e) {
            LogUtil.logDebug("UserManager", "Error updating profile in db: " + e.getMessage());
        } finally {
            database.endTransaction();
        }
        // This class subscribes to RefreshEvent, so a successful write schedules restoreSession.
        // With nothing parked, restoreSession then rebuilds the in-memory profile from the
        // attendee row just written.
        if (success) {
            EventBus.post(new AttendeeService.RefreshEvent());
        }
    }

    /**
     * Uploads the user's items in the background and posts a reset when done.
     *
     * @param actor     actor id
     * @param accountId secondary account id
     * @param itemList  items to upload
     */
    private void pushUserData(long actor, String accountId, List<ListItem> itemList) {
        if (storage == null) {
            storage = deps.createStorage();
        }
        final ProfileUploader accountWrapper =
                new ProfileUploader(storage, deps.getPushTagService());
        // The upload result is discarded and the work runs on the io scheduler; on completion a
        // ResetAction is posted, and on error only a log line is written.
        subscriptions.add(accountWrapper.uploadProfile(actor, itemList)
                .ignoreElement()
                .subscribeOn(Schedulers.io())
                .subscribe(() -> publishReset(), UserSession::logSyncError));
    }

    /**
     * Synchronized, so a read on any thread sees the latest assignment made under the lock.
     */
    private synchronized UserState currentState() {
        return state;
    }

    private void loadStateFromStorage() {
        if (storage == null) {
            storage = deps.createStorage();
        }

        // Blocks the executor thread until the item list emits; if the source completes with no
        // items, an empty list is used.
        final List<ListItem> fields = storage.getQueries().getItemList()
                .firstElement()
                .blockingGet(new ArrayList<>());

        final String accountId = deps.getCurrentUserKey();
        final PreferenceEditor prefs = deps.getPrefs(accountId);
        final long userId = prefs.getLong("Sync_user_id", -1L);
        // With no stored sync user id the state is left untouched (null after startup).
        if (-1 == userId) {
            return;
        }
        final PreferenceEditor externalPrefs = deps.getProfilePrefs();
        final String firstName = externalPrefs.getString("external_user_first_name", "");
        final String lastName = externalPrefs.getString("external_user_last_name", "");
        final String altName = externalPrefs.getString("external_user_profile_name", "");
        final String pictureUrl = externalPrefs.getString("external_user_picture_url", "");
        final String pictureUrlBig = externalPrefs.getString("external_user_picture_big_url", "");
        final String email = externalPrefs.getString("external_user_profile_email", "");
        // Absent keys give empty strings, active true and the default display type.
        final Boolean active = externalPrefs.getBoolean("external_user_profile_active", true);
        final String displayType = externalPrefs.getString("external_user_profile_display_type",
                "a");
        final UserProfile profile = new ProfileData(firstName, lastName, altName,
                pictureUrl, pictureUrlBig, email, active, displayType);

        final Set<Account> accountSet = new HashSet<>();

        final String token = prefs.getString("Sync_token", "");
        final String refreshToken = prefs.getString("Sync_refresh_token", "");
        final long tokenExpires = prefs.getLong("Sync_token_expires", 0L);
        // A sync token account is always added once a user id exists, even with an empty token.
        accountSet.add(new SyncTokenAccount(userId, token, refreshToken, tokenExpires));

        final PreferenceEditor externalAccountPrefs = deps.getExternalPrefs();
        final String providerId = externalAccountPrefs.getString("external_provider_id", "");
        final String externalUserId = externalAccountPrefs.getString("external_user_id", "");
        // An external account is restored only when both provider and user id have text.
        if (AndroidUtils.hasText(providerId) && AndroidUtils.hasText(externalUserId)) {
            final String externalToken = externalAccountPrefs.getString("external_token", "");
            final long externalTokenExpires = externalAccountPrefs
                    .getLong("external_token_expires", 0L);
            final String externalRefreshToken = externalAccountPrefs
                    .getString("external_refresh_token", "");
            accountSet.add(new ExternalAccount(providerId, externalUserId, externalToken,
                    externalRefreshToken, externalTokenExpires));
        }

        final PreferenceEditor globalPrefs = deps.getGlobalPrefs();
        final String socialNetworkId = globalPrefs.getString("Sync_social_network_id", "");
        // The social key must contain the separator and split into exactly two parts. "p:::7"
        // gives ["p","7"], but "p:::" gives only ["p"] because trailing empty strings are dropped,
        // so it is skipped.
        if (AndroidUtils.hasText(socialNetworkId)
                && (socialNetworkId.contains(":::"))) {
            final String[] segments = socialNetworkId.split(":::");
            if (segments.length == 2) {
                String segment = segments[0];
                // The separately stored provider and user ids take precedence, and the key's
                // segments are only defaults.
                final String socialProviderId = globalPrefs.getString("Sync_social_network_provider_id", segment);
                segment = segments[1];
                final String userIdentifier = globalPrefs.getString("Sync_social_network_user_id", segment);
                final String networkToken = globalPrefs.getString("Sync_social_network_network_token", null);
                final String socialRefreshToken = globalPrefs.getString("Sync_social_network_refresh_token", null);
                final long socialTokenExpires = globalPrefs.getLong("Sync_social_network_token_expires", 0L);
                accountSet.add(new SocialAccount(socialProviderId, userIdentifier, networkToken,
                        socialRefreshToken, socialTokenExpires));
            }
        }

        setState(new UserState(userId, profile, fields, accountSet));
    }

    /**
     * Used by the background load so its assignment is made under the same lock as other writers.
     */
    private synchronized void setState(UserState newUserState) {
        state = newUserState;
    }

    /**
     * Posts a reset action on the event bus.
     */
    private static void publishReset() throws Exception {
        EventBus.post(new ResetAction());
    }

    private void scheduleReload() {
        // Keeps the database reads of restoreSession off the event-bus thread.
        executor.submit(() -> restoreSession());
    }

    private void insertExtension(SQLiteDatabase database,
                                 long serial,
                                 String key,
                                 String value) {
        final ContentValues cv = new ContentValues();
        cv.put("serial_ref", serial);
        cv.put("key", key);
        cv.put("value", value);
        // CONFLICT_REPLACE makes repeated saves of the same profile overwrite instead of throwing.
        database.insertWithOnConflict(
                "data_extensions",
                null,
                cv,
                SQLiteDatabase.CONFLICT_REPLACE
        );
    }

    /**
     * Removes stored credentials only when the stored identity matches the given account, so
     * removing one account does not erase credentials saved for a different one.
     */
    private void clearAccount(String accountId, Account account) {
        if (account instanceof SyncTokenAccount) {
            final PreferenceEditor prefs = deps.getPrefs(accountId);
            // The stored long is compared as text: a stored 42 matches user id "42", and an absent
            // value reads as "-1".
            if (String.valueOf(prefs.getLong("Sync_user_id", -1L))
                    .equals(account.getUserId())) {
                prefs.remove("Sync_user_id");
                prefs.remove("Sync_token");
                prefs.remove("Sync_token_expires");
                prefs.remove("Sync_refresh_token");
            }
        } else if (account instanceof ExternalAccount) {
            final PreferenceEditor prefs = deps.getExternalPrefs();
            if (account.getUserId()
                    .equals(prefs.getString("external_user_id", ""))) {
                prefs.remove("external_provider_id");
                prefs.remove("external_token");
                prefs.remove("external_token_expires");
                prefs.remove("external_refresh_token");
                prefs.remove("external_user_id");
            }
        } else if (account instanceof SocialAccount) {
            final PreferenceEditor prefs = deps.getGlobalPrefs();
            final String socialId =
                    prefs.getString("Sync_social_network_id", "");
            // Built the same way as in storeAccount, so only the exact provider and user pair
            // matches.
            final String id = (account.getProviderId() + ":::"
                    + account.getUserId());
            if (id.equals(socialId)) {
                prefs.remove("Sync_social_network_id");
                prefs.remove("Sync_social_network_provider_id");
                prefs.remove("Sync_social_network_user_id");
                prefs.remove("Sync_social_network_network_token");
                prefs.remove("Sync_social_network_refresh_token");
                prefs.remove("Sync_social_network_token_expires");
            }
        }
    }

    @Override
    public void initialize() {
        // Loading is only queued here. An event that arrives before it finishes sees a null state,
        // and restoreSession returns early.
        loadStateAsync();
        EventBus.register(this);
    }

    private void loadStateAsync() {
        executor.submit(() -> loadStateFromStorage());
    }

    public UserState getState() {
        return currentState();
    }

    /**
     * Copies each non-null field of profile into inProfile and returns inProfile, which is changed
     * in place. Equal profiles return inProfile untouched, and a null inProfile throws
     * NullPointerException on the equals call.
     */
    public UserProfile mergeProfile(UserProfile inProfile, UserProfile profile) {
        if (inProfile.equals(profile)) {
            return inProfile;
        }
        final String firstName = profile.getFirstName();
        final String lastName = profile.getLastName();
        final String profileName = profile.getProfileName();
        final String pictureUrl = profile.getPictureUrl();
        final String pictureUrlBig = profile.getPictureBigUrl();
        final String email = profile.getEmail();
        final Map<String, String> metadata = profile.getMetadata();
        final Boolean active = profile.getActive();

        final String displayType = profile.getDisplayType();
        if (firstName != null) {
            inProfile.setFirstName(firstName);
        }
        if (lastName != null) {
            inProfile.setLastName(lastName);
        }
        if (profileName != null) {
            inProfile.setProfileName(profileName);
        }
        if (pictureUrl != null) {
            inProfile.setPictureUrl(pictureUrl);
        }
        if (pictureUrlBig != null) {
            inProfile.setPictureBigUrl(pictureUrlBig);
        }
        if (email != null) {
            inProfile.setEmail(email);
        }
        if (metadata != null) {
            inProfile.setMetadata(metadata);
        }
        if (active != null) {
            inProfile.setActive(active);
        }
        if (displayType != null) {
            inProfile.setDisplayType(displayType);
        }
        return inProfile;
    }

    /**
     * Completely delete the current user details.
     */
    public synchronized void clear() {
        // Only memory is reset: preferences, database rows and storage are left as they are, and
        // in-flight uploads are disposed.
        state = null;
        pendingProfile = null;
        subscriptions.clear();
    }

    /**
     * Starts from the current state, or from an empty profile, items and accounts when there is
     * none, drops the account, and then clears its stored credentials while holding the lock.
     */
    public synchronized void removeAccount(long actor,
                                           String accountId,
                                           Account account) {
        final SessionBuilder builder = new SessionBuilder()
                .from(state);
        final Set<Account> accounts = builder.accounts;
        accounts.remove(account);

        state = new UserState(actor, builder.profile, builder.items, accounts);
        clearAccount(accountId, account);
    }

    public UserState getStateFor(final long serial) {
        final UserState state = currentState();
        // Returns the state only when it belongs to the given serial, so callers holding an old id
        // get null rather than another user's session.
        return ((state == null) || (state.getId() != serial)) ? null : state;
    }

    public synchronized void addAccounts(final long serial, String accountId,
                                         final Collection<Account> accountCollection) {
        final SessionBuilder builder = new SessionBuilder()
                .from(state);
        final Set<Account> accounts = builder.accounts;
        // HashSet.add keeps an existing equal element, so removing first makes each passed-in
        // account replace its equal predecessor.
        accounts.removeAll(accountCollection);
        accounts.addAll(accountCollection);
        state = new UserState(serial, builder.profile, builder.items, accounts);
        // Stores every account in the resulting set, including ones already held, not just the new
        // ones.
        for (final Account account : accounts) {
            storeAccount(accountId, account);
        }
    }

    public synchronized void startSession(final long actor,
                                          final String accountId,
                                          final UserProfile profileExtensions,
                                          final List<ListItem> itemList,
                                          final List<Account> accountList) {

        // Replaces the whole state; duplicate accounts in the list collapse in the set.
        state = new UserState(actor, profileExtensions, itemList, new HashSet<>(accountList));

        // Persistence runs on the caller's thread while the lock is held; only the item upload is
        // asynchronous.
        saveProfile(profileExtensions);
        saveProfileToDatabase(actor, profileExtensions);
        pushUserData(actor, accountId, itemList);
        for (final Account account : accountList) {
            storeAccount(accountId, account);
        }
    }

    @Subscribe
    public void onAttendeeLogout(AttendeeService.LogoutOptions options) {
        // Drops any parked profile and recreates storage; the in-memory state is not cleared here.
        pendingProfile = null;
        storage = deps.createStorage();
    }

    @Subscribe
    public void onAttendeeProfileUpdated(AttendeeService.RefreshEvent event) {
        // Fired by saveProfileToDatabase and by other posters of RefreshEvent.
        scheduleReload();
    }

    public synchronized void setProfile(final long actor, UserProfile profile) {
        // A null profile is ignored, leaving state and storage unchanged.
        if (profile == null) {
            return;
        }
        final SessionBuilder builder = new SessionBuilder()
                .from(state);
        // Keeps the current items and accounts under the given actor id.
        state = new UserState(actor, profile, builder.items, builder.accounts);
        saveProfile(profile);
        saveProfileToDatabase(actor, profile);
    }

    public synchronized void updateItems(long actor, final String accountId,
                                         final List<ListItem> fieldList) {
        // The upload starts before the state changes; both happen while the lock is held.
        pushUserData(actor, accountId, fieldList);
        final SessionBuilder builder = new SessionBuilder()
                .from(state);
        state = new UserState(actor, builder.profile, fieldList, builder.accounts);
    }

    /**
     * Collects the parts of a state for building its replacement. With a null state it yields a
     * null profile, an empty list and an empty set.
     */
    private static class SessionBuilder {

        private UserProfile profile = null;
        private List<ListItem> items = new ArrayList<>();
        private Set<Account> accounts = new HashSet<>();

        SessionBuilder from(final UserState state) {
            if (state != null) {
                profile = state.getProfile();
                items = state.getItems();
                accounts = state.getAccounts();
            }
            return this;
        }
    }

    /**
     * Groups access to singletons and preferences so the session can be built with other
     * implementations.
     */
    static class Dependencies {

        PushTagService getPushTagService() {
            return Product.getInstance().getComponent(ProductModule.class).getOptionalPresentation();
        }

        PreferenceEditor getPrefs(final String accountId) {
            return SyncPrefs.getPrefs(accountId);
        }

        PreferenceEditor getExternalPrefs() {
            return SyncPrefs.getExternalPrefs();
        }

        PreferenceEditor getGlobalPrefs() {
            return GlobalPrefs.getInstance();
        }

        UserStorage createStorage() {
            final DatabaseManager manager = DatabaseManager.getInstance();
            // Runs the role table migration before opening the writable database, on every call.
            manager.migrate(new RoleTable());
            final SQLiteDatabase database = manager.getWritableDatabase();
            return new SqliteUserStorage(database);
        }

        String getCurrentUserKey() {
            final String userId = Product.getInstance()
                    .getComponent(AppInfoProvider.class)
                    .createAppInfo()
                    .getUserKey();
            // A missing user key becomes an empty string, so preferences are still opened under a
            // key.
            return (userId == null) ? "" : userId;
        }

        PreferenceEditor getProfilePrefs() {
            // Returns the same store as getExternalPrefs, so profile fields and external account
            // credentials share one editor under different key names.
            return SyncPrefs.getExternalPrefs();
        }
    }
}
