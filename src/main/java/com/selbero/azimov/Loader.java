/*
 * Runs the app's launch sequence as a state machine: runStep handles the current LoadStep, and
 * most handlers move on by calling setStep with the next value, from the main thread, a background
 * pool, an Rx subscriber, a Play services callback, a dialog button, a timer or an activity
 * result. The usual order is terms of use, deep-link routing, event lookup, login, one-time app
 * init, database download with progress and error dialogs, security provider and Play services
 * checks, an optional timed interstitial, an optional intro activity, and finally the start of
 * DualPanelActivity. onResume restarts the sequence at START. The stopped, stateSaved and
 * isFinishing checks keep UI from being shown by late asynchronous callbacks. The static
 * appStarted flag, set at the last step, lets later Loader instances in the same process skip the
 * splash view, app init and database load.
 */
package com.selbero.azimov;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.RemoteInput;

import routing.AbortSignal;

import browser.BrowserLauncher;

import bus.EventBus;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.pritelor.screen.intro.LoaderIntroActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.selbero.azimov.model.GlobalPrefs;
import com.selbero.azimov.model.Intro;
import com.selbero.azimov.model.ModelCleaner;
import com.selbero.azimov.model.ModelSetup;
import com.selbero.azimov.model.ResourceUtils;
import com.selbero.azimov.model.SharedPrefsStore;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.services.AttendeeService;

import app.config.AppConfig;
import config.InterstitialConfig;
import app.config.SemanticsStrings;

import network.Connectivity;

import app.data2.DatabaseManager;

import database.AuthErrorTexts;
import database.DatabaseComponent;

import app.database.error.DatabaseErrorMapper;
import app.database.error.HttpDatabaseUpdateError;

import dbload.DatabaseLoad;

import io.reactivex.disposables.Disposable;

import app.event.data.EventDto;
import event.FileMigration;

import com.squareup.otto.Subscribe;

import actions.ClearAction;

import app.extensions.FlowExtensionsKt;

import app.fragments.InterstitialDialogFragment;

import kotlinx.coroutines.GlobalScope;

import io.reactivex.android.schedulers.AndroidSchedulers;

import app.multievent.MultiEventComponent;

import app.events2.Nav;

import network.access.NetworkAccess;
import network.access.NetworkDialogs;

import progress.DefaultProgress;
import progress.LoadProgress;

import app.theme3.ActivityThemer;
import app.res.ColorResIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringRes;

import kotlin.Unit;

import router.RouteResult;
import router.RouteStatus;

import io.reactivex.schedulers.Schedulers;

import com.google.android.gms.security.ProviderInstaller;

import sync.SyncComponent;

import termsofservice.TermsOfServiceProvider;

import android.text.TextUtils;

import app.core.ThreadPools;

import toast.ToastBuilder;
import toast.Analytics;

import app.ui.DialogLauncher;

import app.event.EventUseCase;

import app.util.AndroidUtils;
import app.util.LogUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * The starting point for the application which can start the different guides or
 * login views
 */

public class Loader extends AppCompatActivity implements InterstitialDialogFragment.Listener {
    /**
     * Process-wide flag set in ROUTE_TO_FIRST_ACTIVITY. While it is true, onCreate leaves the
     * splash and progress views unset, and INIT_APP jumps straight to SHOW_INTERSTITIAL_PICTURE,
     * skipping init, the database load and the security and maps checks.
     */
    public static boolean appStarted = false;
    /**
     * Created in the constructor with this activity; onPause and onResume forward to it.
     */
    private final DialogLauncher lifecycleHelper;
    /**
     * Set only when the intro returns result code 333. INTRO_DONE then skips storing the
     * seen-intro preference, so shouldShowIntro offers the intro again on a later launch.
     */
    private boolean introSkipped = false;
    /**
     * runStep reads this field when its posted runnable executes, so two quick setStep calls both
     * run the later value.
     */
    protected LoadStep step = LoadStep.START;
    /**
     * When true, SAVE_INTERSTITIAL_SHOW_TIME stores the current time, which shouldShowInterstitial
     * uses to space out showings; when false, nothing is stored.
     */
    protected boolean trackInterstitial = false;
    /**
     * The display timer and onClosed both test and set this flag before advancing to
     * SAVE_INTERSTITIAL_SHOW_TIME, so only the first of them moves the sequence on. It is reset to
     * false just before the dialog is shown.
     */
    protected boolean interstitialShown = false;
    /**
     * True from onSaveInstanceState until the next onResume. The interstitial and network dialogs
     * are not shown while it is set, because DialogFragment.show commits a fragment transaction,
     * and a commit after state is saved throws.
     */
    private boolean stateSaved = false;
    /**
     * Starts true, is cleared in onStart and is set again in onStop. Progress updates, error
     * dialogs and the interstitial timer do nothing while it is true.
     */
    private boolean stopped = true;
    /**
     * Set by handleDeepLinkCheckResult when the routing chain names more than one distinct event.
     * launchDualPanel then starts a cleared new task instead of reusing the top activity.
     */
    private boolean multipleEvents = false;

    // the splash view - shown while we first load and if there is no data
    private View splashView = null;
    /**
     * These two views are only looked up when appStarted was false in onCreate; otherwise they
     * stay null and updateProgress skips them.
     */
    private ProgressBar progressBar = null;
    private TextView progressText = null;
    /**
     * Disposed before each new event lookup and in onDestroy, so a result from an older
     * subscription no longer reaches onEventsLoaded.
     */
    private Disposable eventsDisposable;
    /**
     * Each loadDatabase call disposes the previous subscription, so only one download stream feeds
     * handleDatabaseResult.
     */
    private Disposable databaseDisposable;

    /**
     * The values are listed in the usual run order, but runStep and the callbacks pick each
     * transition, not the ordinal. Some values are skipped: an already started app goes from
     * INIT_APP to SHOW_INTERSTITIAL_PICTURE. GOOGLE_MAPS_AVAILABLE_CHECKED and
     * SHOW_INTERSTITIAL_PICTURE share one handler.
     */
    protected enum LoadStep {
        START,
        SHOW_TERMS_OF_USE,
        TERMS_OF_USE_ACCEPTED,
        RUN_PRESTARTUP_ROUTER,
        SHOW_MULTI_EVENT_PICKER,
        LOGIN,
        INIT_APP,
        APP_INITIATED,
        LOAD_DATABASE,
        DATABASE_READY,
        CHECK_SECURITY_UPDATE,
        CHECK_GOOGLE_MAPS_AVAILABLE,
        GOOGLE_MAPS_AVAILABLE_CHECKED,
        SHOW_INTERSTITIAL_PICTURE,
        SAVE_INTERSTITIAL_SHOW_TIME,
        INTRO,
        INTRO_DONE,
        ROUTE_TO_FIRST_ACTIVITY
    }

    /**
     * The DialogLauncher is built here, before onCreate, so the field can be final and is ready
     * for the first onPause and onResume.
     */
    public Loader() {
        super();
        lifecycleHelper = new DialogLauncher(this);
    }

    /**
     * We map the current step to a load operation
     */
    private void runStep()
    {
        // check if we are destroyed in a step
        if (isFinishing()) {
            // Returning without setting a step ends the chain, because a step only continues by
            // posting another runStep.
            finish();
            return;
        }

        LogUtil.logInfo("Loader", "load step: " + step);

        // do the step
        switch(step)
        {
            case START:
                // The sequence waits until Product.runWithLoader calls back, and that callback
                // sets SHOW_TERMS_OF_USE.
                showTermsOfUse();
                break;

            case SHOW_TERMS_OF_USE:
                // When acceptance is required, the terms open in a browser and no step is set
                // here. The sequence resumes when this activity comes back and onResume restarts
                // at START, which repeats this check.
                if(Product.getInstance().getProvider(TermsOfServiceProvider.class).createUseCase().isAcceptanceRequired()) {
                    openTermsOfUse();
                } else {
                    setStep(LoadStep.TERMS_OF_USE_ACCEPTED);
                }
                break;

            case TERMS_OF_USE_ACCEPTED:
                // Reached only when acceptance is not required, so onTermsOfUseAccepted runs on
                // each pass through START where the terms are already settled.
                saveTermsAccepted();
                setStep(LoadStep.RUN_PRESTARTUP_ROUTER);
                break;

            case RUN_PRESTARTUP_ROUTER:
                // handleIntentData either routes the deep link on the serial pool and continues in
                // handleDeepLinkCheckResult, or goes straight to SHOW_MULTI_EVENT_PICKER.
                handleIntentData();
                break;

            case SHOW_MULTI_EVENT_PICKER:
                // Looks up the configured event. onEventsLoaded and onEventsError then choose
                // between LOGIN and the event guide.
                subscribeToEvents();
                break;

            case LOGIN:
                // checkUserEvents continues to INIT_APP if already authenticated. Otherwise it
                // switches to a deep-linked event or presents login.
                if(AttendeeService.isLoginRequired(this)) {
                    checkUserEvents();
                } else {
                    setStep(LoadStep.INIT_APP);
                }
                break;

            case INIT_APP:
                // init app
                if(!appStarted) {
                    // initApp copies assets and touches the database, so it runs on the disk pool.
                    // It reports back through setStep, which returns to the main thread.
                    ThreadPools.getDiskPool().executeRunnable(this::initApp);
                } else {
                    setStep(LoadStep.SHOW_INTERSTITIAL_PICTURE);
                }
                break;

            case APP_INITIATED:
                setStep(LoadStep.LOAD_DATABASE);
                break;

            case LOAD_DATABASE:
                // null means there is no earlier network request to resume; the network-failure
                // dialog passes the failed request through loadDatabaseWith instead.
                loadDatabase(null);
                break;

            case DATABASE_READY:
                setStep(LoadStep.CHECK_SECURITY_UPDATE);
                break;

            case CHECK_SECURITY_UPDATE:
                // The next step is chosen in the ProviderInstaller callbacks, not here.
                checkSecurityProvider();
                break;

            case CHECK_GOOGLE_MAPS_AVAILABLE:
                checkGoogleMaps();
                break;

            case GOOGLE_MAPS_AVAILABLE_CHECKED:
            // Both the full path (after the maps check) and the already-started path from INIT_APP
            // reach the interstitial through this case.
            case SHOW_INTERSTITIAL_PICTURE:
                showInterstitial();
                break;

            case SAVE_INTERSTITIAL_SHOW_TIME:
                if(trackInterstitial) {
                    // shouldShowInterstitial compares this timestamp against the configured
                    // frequency.
                    SharedPrefsStore.getDefault().putLong("PREF_interstitial_last_shown", System.currentTimeMillis());
                }

                setStep(LoadStep.INTRO);
                break;

            case INTRO:
                scheduleIntro();
                break;

            case INTRO_DONE:
                if(!introSkipped) {
                    // Only a completed intro is remembered; a skipped one leaves the preference
                    // unset.
                    SharedPrefsStore.getDefault().putBoolean("PREF_had_seen_intro_screen", true);
                }

                setStep(LoadStep.ROUTE_TO_FIRST_ACTIVITY);
                break;

            case ROUTE_TO_FIRST_ACTIVITY:
                // Set before launching, so a Loader created later in this process skips app init
                // and the splash.
                appStarted = true;
                launchDualPanel();
                break;
        }
    }

    private void showTermsOfUse() {
        // The callback passed to runWithLoader is the only way this step advances.
        Product.getInstance().runWithLoader(() -> this.setStep(LoadStep.SHOW_TERMS_OF_USE), this);
    }

    private void openTermsOfUse() {
        // open the terms page - redirect back to the deep link afterwards if we have one
        Uri termsUri = Uri.parse(Product.getInstance().getProvider(TermsOfServiceProvider.class).getPath());
        Uri deepLinkData = getIntent().getData();
        Uri targetUri = deepLinkData != null
                ? termsUri.buildUpon().appendQueryParameter("redirect", deepLinkData.toString()).build()
                : termsUri;
        // Opens in a browser tab with the app's toolbar colours. The Loader stays underneath and
        // restarts at START when resumed.
        new BrowserLauncher.Builder()
                .setToolbarColor(ColorResIds.toolbar_color)
                .setSecondaryToolbarColor(ColorResIds.toolbar_secondary_color)
                .setShowTitle(true)
                .build()
                .launch(this, targetUri);
    }

    private void saveTermsAccepted() {
        Product.getInstance().onTermsOfUseAccepted();
    }

    /**
     * Callers on worker threads (disk pool, Rx io, Timer) rely on this hop to the main thread,
     * because runStep shows dialogs and starts activities.
     */
    private void setStep(LoadStep step)
    {
        // set the step
        this.step = step;

        // dispatch the step on the main thread
        AndroidUtils.runOnMainThread(this::runStep);
    }

    /**
     * Decides how an unauthenticated user gets into an event: switch directly to the event the
     * navigation target names, or present login.
     */
    private void checkUserEvents() {
        if(AttendeeService.getInstance().isAuthenticated()) {
            // already logged in - just continue the app initiation
            setStep(LoadStep.INIT_APP);
            return;
        }

        // getNavigationTarget reads the intent data first and then the "navigation" extra, so a
        // link that earlier steps cleared is no longer used here.
        final Nav nav = getNavigationTarget();

        if(nav != null && nav.hasEventTarget()) {
            // we have an event we can route to
            routeToEvent(nav);
        } else {
            loadEventPicker();
        }
    }

    private void routeToEvent(Nav nav) {
        // switchEvent reports back to handleStartupResult with a Boolean that can be null; that
        // method handles each case.
        AttendeeService.getInstance().switchEvent(nav.getEventId(), nav.getEventCode(), this::handleStartupResult);
    }

    private void handleIntentData() {
        // check the intent
        Uri deepLinkData = getIntent().getData();

        if (deepLinkData != null) {
            // Only a weak reference goes to the worker thread and the router, so a long routing
            // chain does not hold the activity; each use checks get() for null first.
            final WeakReference<Activity> currentActivity = new WeakReference<>((Activity) this);

            // The serial pool runs deep-link routings one after another rather than in parallel.
            ThreadPools.getSerialPool().executeRunnable(() ->
                    handleEventsForDeepLink(currentActivity, deepLinkData));
        } else {
            // continue to event picker
            setStep(LoadStep.SHOW_MULTI_EVENT_PICKER);
        }
    }

    /**
     * Takes only the first emission via firstOrError, so an empty stream arrives as an error in
     * onEventsError. A null event code is sent as an empty string. Work runs on the io scheduler
     * and results arrive on the main thread.
     */
    private void subscribeToEvents() {
        if(eventsDisposable != null) {
            eventsDisposable.dispose();
        }

        EventUseCase eventUseCase = new EventUseCase(Product.getInstance().getComponent(MultiEventComponent.class));
        String orgName = Product.getInstance().getComponent(AppInfoProvider.class).createAppInfo().getEventCode();
        eventsDisposable = eventUseCase.getEventsById(orgName != null ? orgName : "")
                .firstOrError()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onEventsLoaded, this::onEventsError);
    }

    /**
     * Devices without OpenGL ES 2 skip the Play services check. With support, only a failure the
     * user can resolve stops here to show a dialog; success and unresolvable errors both continue.
     */
    private void checkGoogleMaps() {
        // prepare the google maps
        if(!AndroidUtils.supportsGlEs2(this)) {
            // no support - so mark it as checked
            setStep(LoadStep.GOOGLE_MAPS_AVAILABLE_CHECKED);
            return;
        }

        // check if play services are available
        int resultCode =
                GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                        getApplicationContext());

        if (resultCode != ConnectionResult.SUCCESS) {
            // not available
            if (GoogleApiAvailability.getInstance()
                    .isUserResolvableError(resultCode)) {
                // we failed and the error is recoverable so do a UI dialog
                showPlayServicesError(resultCode);
                return;
            }
        }

        // we can continue if it is not resolvable - mark it as checked
        setStep(LoadStep.GOOGLE_MAPS_AVAILABLE_CHECKED);
    }

    private void launchDualPanel() {
        // Always targets DualPanelActivity. The flags and the navigation extra depend on whether a
        // navigation target exists.
        final Intent sharingIntent = new Intent(Intent.ACTION_MAIN);
        sharingIntent.setClass(this, DualPanelActivity.class);

        // A notification launch carries its id as an extra but no data. That notification is
        // cancelled before moving on; a deep-link launch with data leaves notifications alone.
        if (getIntent().getData() == null &&
                getIntent().hasExtra("com.selbero.azimov.constants.NOTIFICATION_ID")) {
            final int notificationId =
                    getIntent().getIntExtra("com.selbero.azimov.constants.NOTIFICATION_ID", 0);
            final NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            if (null != notificationManager) {
                notificationManager.cancel(notificationId);
            }
        }

        final Nav navigationData = getNavigationTarget();

        if (navigationData != null) {
            // When the deep link touched several events, the task is cleared so no screen from
            // another event stays below. Otherwise the existing top activity is reused.
            if (multipleEvents) {
                sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } else {
                sharingIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
            }

            // Passed under the same "navigation" key that getNavigationTarget reads.
            sharingIntent.putExtra("navigation", navigationData.toUri());
        } else {
            // With no target, REORDER_TO_FRONT brings an existing DualPanelActivity forward
            // instead of stacking a new one.
            sharingIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }

        // Unregistered before starting the next screen, so bus events posted during the hand-off
        // do not reach this finishing activity.
        EventBus.unregister(this);
        this.startActivity(sharingIntent);
        this.finish();

        // no animation between the two activities
        this.overridePendingTransition(0, 0);
    }

    /**
     * Resolves where to go after launch. The intent data comes first, then a Uri in the
     * "navigation" extra; null if neither exists. For a path starting with /messages, a
     * RemoteInput result with "extra_voice_reply" is stored in the Nav and re-encoded. For
     * example, a notification reply "ok" to a /messages link yields a Nav whose voice reply is
     * "ok".
     */
    private Nav getNavigationTarget() {
        Uri parsedUri = getIntent().getData();

        if(parsedUri == null) {
            parsedUri = getIntent().getParcelableExtra("navigation");
        }

        if (parsedUri != null) {
            final String path = parsedUri.getPath();
            if ((path != null) && path.startsWith("/messages")) {
                final Bundle reply = RemoteInput.getResultsFromIntent(getIntent());
                // RemoteInput returns null when the intent carries no inline reply results; the
                // Uri is then used unchanged.
                if (reply != null) {
                    final CharSequence pendingVoiceReply = reply.getCharSequence("extra_voice_reply");
                    final Nav navigationData = new Nav(parsedUri);
                    if (pendingVoiceReply != null) {
                        navigationData.setVoiceReply(pendingVoiceReply.toString());
                    }
                    parsedUri = navigationData.toUri();
                }
            }
        }

        // A new Nav is built on every call, so callers do not share one instance.
        return parsedUri != null ? new Nav(parsedUri) : null;
    }

    /**
     * Runs on the disk pool, started from INIT_APP. It checks the locale, copies cached assets and
     * initialises the database before reporting APP_INITIATED.
     */
    private void initApp() {
        ModelSetup.checkLocaleChanged();

        // setup model
        ModelSetup.copyAssetsCache(Controller.getContext());

        // Make sure the database is init in the background
        DatabaseManager.getInstance();

        // set the loaded step
        this.setStep(LoadStep.APP_INITIATED);
    }

    private void checkSecurityProvider() {
        // On success the sequence goes to the maps check. A failure the user can resolve shows the
        // Play services dialog. Any other failure skips the maps check and goes straight to
        // GOOGLE_MAPS_AVAILABLE_CHECKED.
        ProviderInstaller.installIfNeededAsync(this, new ProviderInstaller.ProviderInstallListener() {
            @Override
            public void onProviderInstalled()
            {
                setStep(LoadStep.CHECK_GOOGLE_MAPS_AVAILABLE);
            }

            @Override
            public void onProviderInstallFailed(int errorCode, Intent recoveryIntent)
            {
                // security provider registration failed
                if (GoogleApiAvailability.getInstance().isUserResolvableError(errorCode)) {
                    showPlayServicesError(errorCode);
                } else {
                    setStep(LoadStep.GOOGLE_MAPS_AVAILABLE_CHECKED);
                }
            }
        });
    }

    /**
     * Runs on the serial pool. The router receives the weak activity reference under
     * "currentActivity" and calls back with a RouteResult.
     */
    private void handleEventsForDeepLink(WeakReference<Activity> activityReference, Uri uri) {
        final Map<String, Object> vars = new HashMap<>();
        vars.put("currentActivity", activityReference);
        Product.getInstance().getComponent(SyncComponent.class).route(uri.toString(), vars, response ->
            handleDeepLinkCheckResult(activityReference, response));
    }

    /**
     * Returns null as the Unit the Kotlin callback expects. A Failed result shows a toast. Closed
     * finishes the activity and stops the sequence there. Any other result that is not Handled
     * clears the link from the intent. A Handled result with a true "passwordlessResult" shows a
     * success toast and replaces the link with "/first-screen". Every path except Closed then
     * counts the events and continues to SHOW_MULTI_EVENT_PICKER.
     */
    private Unit handleDeepLinkCheckResult(WeakReference<Activity> activityReference, RouteResult response) {
        final RouteStatus evt = response.getStatus();

        if (evt != RouteStatus.Handled.INSTANCE) {
            if (evt instanceof RouteStatus.Failed) {
                final Throwable error = ((RouteStatus.Failed) response.getStatus()).getError();
                final Activity currentActivity = activityReference.get();
                if (null != currentActivity) {
                    // The cause of the error is checked, not the error itself: an AbortSignal
                    // cause picks the aborted text, and anything else, including a null error,
                    // picks the failed text.
                    final String errorMessage = ((null != error) && (error.getCause() instanceof AbortSignal)) ?
                            currentActivity.getText(StringRes.deep_link_aborted).toString() :
                            currentActivity.getText(StringRes.deep_link_failed).toString();
                    Analytics.builder().setMessage(errorMessage)
                            .setDuration(ToastBuilder.ToastDuration.LONG)
                            .show();
                }
            }
            // Closed returns before any setStep call, so no later step runs for this activity.
            if (evt == RouteStatus.Closed.INSTANCE) {
                final Activity currentActivity = activityReference.get();
                if (null != currentActivity) {
                    currentActivity.finish();
                }
                return null;
            }
            // Removing the data and the extra keeps getNavigationTarget from returning this link
            // in checkUserEvents or launchDualPanel.
            final Intent pendingIntent = getIntent();
            if (null != pendingIntent) {
                pendingIntent.removeExtra("navigation");
                pendingIntent.setData(null);
            }
        } else {
            final Map<String, Object> variables = response.getVariables();
            if (variables.containsKey("passwordlessResult")) {
                final Object success = variables.get("passwordlessResult");
                // if we got a passwordless login result
                if (null != success) {
                    if ((boolean) success) {
                        // The toast is posted to the main thread because this callback runs
                        // wherever the router completes.
                        AndroidUtils.runOnMainThread(() -> showToastMessage());

                        final Intent pendingIntent = getIntent();

                        if (null != pendingIntent) {
                            pendingIntent.removeExtra("navigation");
                            // The final launch then goes to "/first-screen" instead of the
                            // passwordless link.
                            pendingIntent.setData(Uri.parse("/first-screen"));
                        }
                    }
                }
            }
        }

        // collect the events referenced along the routing chain
        final Set<String> currentEventIds = new HashSet<>();
        // Walks back through getPrevious and counts distinct "currentEvent" values. For example, a
        // chain naming a, then b, then a gives the set {a, b}, size 2, so multipleEvents becomes
        // true; a, a gives size 1.
        RouteResult currentEvent = response;
        do {
            final Map<String, Object> variables = currentEvent.getVariables();
            final Object currentEventId = variables.get("currentEvent");
            if (null != currentEventId) {
                currentEventIds.add(currentEventId.toString());
            }
            currentEvent = currentEvent.getPrevious();
        } while(null != currentEvent);

        multipleEvents = (currentEventIds.size() > 1);

        // Every outcome except Closed continues with the event lookup, whatever toast was shown.
        setStep(LoadStep.SHOW_MULTI_EVENT_PICKER);
        return null;
    }

    private static void showToastMessage() {
        Analytics.builder().setMessage(StringRes.passwordless_login_success)
                .setDuration(ToastBuilder.ToastDuration.LONG)
                .show();
    }

    private void showInterstitial() {
        // run the load task in the background
        ThreadPools.getDiskPool().executeRunnable(this::showInterstitialAd);
    }

    /**
     * Runs on the disk pool. It checks the frequency and resource lookups there, then posts the UI
     * part to the main thread. If shouldShowInterstitial is false, it goes straight to INTRO.
     */
    private void showInterstitialAd() {
        // check if enabled and when last shown
        boolean shouldShow = shouldShowInterstitial();

        if(shouldShow) {
            // then check if have image or displayed - at least one must be true
            boolean hasAdImage = InterstitialConfig.hasAdImage();
            // A positive identifier counts as a bundled drawable. The dialog is shown when either
            // this drawable or an ad image exists.
            int hasDrawable = ResourceUtils.getIdentifier("drawable", InterstitialConfig.getImageResourceName());

            AndroidUtils.runOnMainThread(() -> {
                // stateSaved is checked again on the main thread because it can change between the
                // background check and this post.
                if(!stateSaved && (hasAdImage || (hasDrawable > 0))) {
                    interstitialShown = false;

                    // show interstitial dialog fragment
                    new InterstitialDialogFragment().show(this.getSupportFragmentManager(), "interstitial");

                    // Fallback to advance after the configured seconds, e.g. 5 becomes 5000 ms. It
                    // does nothing if onClosed already advanced, or if the activity has stopped or
                    // is finishing; in those cases the next onResume restarts at START.
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if(!interstitialShown && !stopped && !isFinishing()) {
                                interstitialShown = true;
                                setStep(LoadStep.SAVE_INTERSTITIAL_SHOW_TIME);
                            }
                        }
                    }, TimeUnit.SECONDS.toMillis(InterstitialConfig.getDisplaySeconds()));

                    // done
                    return;
                }

                // if we should not show interstitial - continue to the intro
                setStep(LoadStep.INTRO);
            });
            return;
        }

        // continue to the intro screen
        setStep(LoadStep.INTRO);
    }

    /**
     * The frequency in hours becomes milliseconds: 24 hours is 86,400,000 ms, so a show stored 23
     * hours ago returns false. With nothing stored, the default 0 means the difference is the
     * whole current time, so it returns true. A frequency of 0 always returns true.
     */
    private boolean shouldShowInterstitial() {
        long lastTimeShown = SharedPrefsStore.getDefault().getLong("PREF_interstitial_last_shown", 0L);
        long threshold = InterstitialConfig.getFrequencyHours() * 3600000L; // convert hr to ms

        return (System.currentTimeMillis() - lastTimeShown) >= threshold;
    }

    /**
     * True only when STARTUP intro pages exist and the seen-intro preference has not been stored.
     */
    private boolean shouldShowIntro() {
        List<Intro> intros = Intro.listForPage(Intro.IntroPage.STARTUP);
        boolean haveSeenIntro =
                SharedPrefsStore.getDefault().getBoolean("PREF_had_seen_intro_screen", false);
        return !intros.isEmpty() &&
                !haveSeenIntro;
    }

    /**
     * Shared by the maps check and the security provider failure. The dialog cannot be cancelled,
     * so the user must pick a button. "Continue" skips to GOOGLE_MAPS_AVAILABLE_CHECKED; "resolve"
     * opens the Play services resolution dialog, and dismissing that finishes the Loader.
     */
    private void showPlayServicesError(final int resultCode) {
        final AlertDialog.Builder builder =
                new AlertDialog.Builder(this).setTitle("").setMessage(String.format(getString(StringRes.play_services_error_message), getString(StringRes.app_name)))
                        .setNegativeButton(StringRes.play_services_continue, this::onMapsDialogDismiss)
                        .setPositiveButton(StringRes.play_services_resolve, (dialog, which) -> onErrorDialogResolve(resultCode, dialog, which)).setCancelable(false);

        final AlertDialog errorDialog = builder.create();

        // show it
        errorDialog.show();
    }

    private void onMapsDialogDismiss(DialogInterface dialog, int which)
    {
        setStep(LoadStep.GOOGLE_MAPS_AVAILABLE_CHECKED);
    }

    private void onErrorDialogResolve(int resultCode, DialogInterface dialog, int which)
    {
        // show the play services dialog
        showPlayServicesDialog(resultCode);
    }

    /**
     * When the resource flag is off, the event id becomes the current database name before
     * routing, so the later database load targets this event.
     */
    private void onEventsLoaded(final EventDto event) throws Exception {
        if (!AppConfig.isResourceFlagEnabled()) {
            Product.getInstance().getComponent(AppInfoProvider.class).setCurrentDbName(event.getId());
        }

        routeAfterDownload(event);
    }

    /**
     * The error itself is dropped; routing continues as if no login were needed.
     */
    private void onEventsError(Throwable e) throws Exception {
        routeAfterStartup();
    }

    /**
     * Goes on to routeAfterStartup when the user is authenticated or neither the app nor the event
     * requires login. Otherwise the resource flag picks between the event guide and
     * checkUserEvents.
     */
    private void routeAfterDownload(EventDto event) {
        boolean loggedIn = AttendeeService.getInstance().isAuthenticated();

        boolean hasEvents = AttendeeService.isLoginRequired(Controller.getContext())
                || event.isLoginRequired();

        if (loggedIn || !hasEvents) {
            routeAfterStartup();
        } else {
            if (AppConfig.isResourceFlagEnabled()) {
                openEventGuide();
            } else {
                checkUserEvents();
            }
        }
    }

    /**
     * A ready database continues to LOGIN. Without one, the event guide opens and no step is set
     * here.
     */
    private void routeAfterStartup() {
        if (AndroidUtils.isDatabaseReady()) {
            setStep(LoadStep.LOGIN);
        } else {
            openEventGuide();
        }
    }

    /**
     * Shows the dialog returned by GoogleApiAvailability for this result code, with request code
     * 0. Dismissing it in any way finishes the Loader.
     */
    private void showPlayServicesDialog(int resultCode)
    {
        Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(this, resultCode, 0);

        if (dialog != null) {
            dialog.setOnDismissListener(this::onInterstitialDismissed);
            dialog.show();
        }
    }

    /**
     * Used as the dismiss listener of the Play services resolution dialog.
     */
    private void onInterstitialDismissed(DialogInterface dialog) {
        finish();
    }

    /**
     * Called when the interstitial is closed. If the timer already advanced, interstitialShown is
     * set and the close does nothing.
     */
    @Override
    public void onClosed() {
        // if we haven't continued yet then set the show time
        if(!interstitialShown) {
            // set flag shown
            interstitialShown = true;

            // save show time and continue
            setStep(LoadStep.SAVE_INTERSTITIAL_SHOW_TIME);
        }
    }

    /**
     * Deferred to the disk pool; showIntroStep then posts the intro decision back to the main
     * thread.
     */
    private void scheduleIntro()
    {
        ThreadPools.getDiskPool().executeRunnable(this::showIntroStep);
    }

    /**
     * If posting routeAfterIntroCheck to the main thread throws, the intro is skipped by moving
     * straight to INTRO_DONE.
     */
    private void showIntroStep()
    {
        Throwable exception = null;
        try
        {
            AndroidUtils.runOnMainThread(this::routeAfterIntroCheck);
        }
        catch (final Throwable e)
        {
            exception = e;
        }

        if (null != exception) {
            setStep(LoadStep.INTRO_DONE);
        }
    }

    /**
     * On the main thread: starts the intro activity when shouldShowIntro allows, otherwise
     * finishes the intro step.
     */
    private void routeAfterIntroCheck() {
        if (shouldShowIntro()) {
            startIntro();
        } else {
            setStep(LoadStep.INTRO_DONE);
        }
    }

    /**
     * 213 is the request code startIntro uses. Result 342 finishes the intro normally; 333 does
     * too but marks it skipped; 300 finishes the Loader. Any other result, such as a back press,
     * returns to INTRO, which starts the intro again if it is still needed. Request code 3771
     * restarts the database load.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 213) {
            // came back from the intro step
            if(resultCode == 342) {
                setStep(LoadStep.INTRO_DONE);
            } else if(resultCode == 333) {
                introSkipped = true;
                setStep(LoadStep.INTRO_DONE);
            } else if (resultCode == 300) {
                finish();
            } else {
                // make sure intro repeats
                setStep(LoadStep.INTRO);
            }
        } else if (requestCode == 3771) {
            setStep(LoadStep.LOAD_DATABASE);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Protected so a subclass can replace the intro launch. Request code 213 must match the check
     * in onActivityResult.
     */
    protected void startIntro()
    {
        startActivityForResult(new Intent(this, LoaderIntroActivity.class), 213);
    }

    /**
     * presentLogin reports to handleEventSelection with a Boolean that can be null.
     */
    private void loadEventPicker() {
        AttendeeService.getInstance().presentLogin(this, this::handleEventSelection);
    }

    /**
     * Neutral button of the rejected-download dialog; it shares checkAccountAndRoute with
     * cancelling that dialog.
     */
    private void onRetryConfirm(DialogInterface dialog, int which)
    {
        checkAccountAndRoute();
    }

    /**
     * Without session state, the app opens the event guide if the resource flag is set, or
     * finishes. With a session, it retries the download from scratch.
     */
    private void checkAccountAndRoute() {
        if(Product.getInstance().getComponent(DatabaseComponent.class).getSessionStore().getState() == null) {
            if (AppConfig.isResourceFlagEnabled()) {
                openEventGuide();
            } else {
                finish();
            }
        } else {
            loadDatabase(null);
        }
    }

    /**
     * The email string is passed to openUrl as is; the dialog arguments are unused.
     */
    private static void openSupportEmail(Activity activityContext, String email, DialogInterface dialog, int which) {
        AndroidUtils.openUrl(activityContext, email);
    }

    private void onDatabaseRetry(DialogInterface dialog, int which) {
        this.loadDatabase(null);
    }

    private void exitOnError(DialogInterface dialog, int which)
    {
        // exit - we can't continue
        finish();
    }

    private void finishOnDismiss(DialogInterface dialog)
    {
        // make sure we're off
        finish();
    }

    private void retryDatabaseLoad(DialogInterface dialog, int which)
    {
        this.loadDatabase(null);
    }

    /**
     * Posted one second after onCreate, so a launch that moves on within that second never shows
     * the splash.
     */
    private void showSplash()
    {
        splashView.setVisibility(View.VISIBLE);
    }

    /**
     * Clearing the current database name drops the selected event. The launch activity from
     * getLaunchActivityClass then starts again without one.
     */
    private void logoutAndRestart(DialogInterface dialog, int which)
    {
        // clear the selected event
        Product.getInstance().getComponent(AppInfoProvider.class).setCurrentDbName(null);

        // restart on this class to get a fresh state
        AndroidUtils.relaunchActivity(this, getLaunchActivityClass());
    }

    /**
     * Orientation is locked before super.onCreate: sensor landscape on tablets, sensor portrait
     * otherwise. ActivityThemer is also created before super.onCreate and setContentView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        if (AppConfig.isLockDeviceOrientation()) {
            if (AndroidUtils.isTablet()) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }

        new ActivityThemer(this);

        super.onCreate(savedInstanceState);

        // set the content view
        this.setContentView(LayoutIds.activity_loader);

        // Views are looked up only on the first launch in a process, so progress updates touch
        // nothing on later launches.
        if(!appStarted) {
            // show splash screen with delay
            this.splashView = findViewById(ResourceIds.loader_splash);
            progressBar = (ProgressBar) findViewById(ResourceIds.loader_progress);
            progressText = (TextView) findViewById(ResourceIds.loader_progress_text);
            this.splashView.postDelayed(this::showSplash, 1000);
        }

        // Registration lets onAppDbInitTasksComplete receive ClearAction events. It is undone in
        // launchDualPanel and onDestroy.
        EventBus.register(this);
        Connectivity.init();
    }

    /**
     * Disposing both subscriptions stops queued results from calling setStep or showing dialogs
     * after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.unregister(this);

        if (eventsDisposable != null) {
            eventsDisposable.dispose();
        }

        if (databaseDisposable != null) {
            databaseDisposable.dispose();
        }
    }

    /**
     * Replacing the intent makes later steps read the new link, navigation extra and notification
     * id. The onResume that follows restarts the sequence at START.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // keep it
        setIntent(intent);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        lifecycleHelper.onPause();
    }

    /**
     * Each resume restarts from START: after the terms browser, a new intent, or a dialog or
     * activity that covered this one. Steps that are already settled pass straight through.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        stateSaved = false;
        lifecycleHelper.onResume();

        setStep(LoadStep.START);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        stateSaved = true;
    }

    /**
     * The cache migration runs before stopped is cleared, so it finishes before any progress
     * update or dialog can appear.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        runCacheMigration();
        stopped = false;
    }

    /**
     * Runs only when ModelSetup reports a version change. The cached-files flag is removed and
     * preserved info is cleared before the new version code is stored, so the cleanup happens once
     * per change. The file migration is handed to GlobalScope, so it can outlive this activity.
     */
    private void runCacheMigration() {
        // check if the app was updated and then update can have migrated data
        if(ModelSetup.isVersionChanged()) {
            // clean up the cached files
            GlobalPrefs.getInstance().remove("com.selbero.azimov.model.Model.PREF_CACHED_FILES_COPIED");

            // also clean up our preserved info if any
            ModelCleaner.getInstance().clear();

            // store the new version code
            ModelSetup.storeVersionCode();

            FileMigration.migrate(Product.getInstance().getComponent(MultiEventComponent.class).getRepository(), GlobalScope.INSTANCE);
        }
    }

    /**
     * The last error dialog is dismissed. The next onResume restarts at START, and the failing
     * step can show it again.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        stopped = true;

        if(dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Evaluated as (selected is true) or logged in; either case runs the event lookup again. If
     * false, an event-required toast is shown, then the event guide opens if the resource flag is
     * set. If null, there is no toast: the event guide opens with the flag, or without it the
     * whole task finishes via finishAffinity.
     */
    private void handleEventSelection(Boolean eventSelected) {
        boolean loggedIn = AttendeeService.getInstance().isAuthenticated();

        if((eventSelected != null) && eventSelected || loggedIn) {
            setStep(LoadStep.SHOW_MULTI_EVENT_PICKER);
        } else {
            if (eventSelected != null) {
                Analytics.builder().setMessage(SemanticsStrings.getEventRequiredMessage()).show();
            }

            if (AppConfig.isResourceFlagEnabled()) {
                openEventGuide();
            } else if (eventSelected == null){
                this.finishAffinity();
            }
        }
    }

    /**
     * The navigation extra is removed whatever the outcome. With the resource flag set, a non-null
     * result and no session, the event guide opens, even when the result is true. Otherwise, true
     * or logged in continues to the event lookup. Anything else shows "event not available", drops
     * the link data and restarts at START, so the next pass goes to login instead.
     */
    private void handleStartupResult(Boolean success) {
        final Intent pendingIntent = this.getIntent();
        if (null != pendingIntent) {
            pendingIntent.removeExtra("navigation");
        }

        final boolean loggedIn = AttendeeService.getInstance().isAuthenticated();
        if ((success == null) || loggedIn || !AppConfig.isResourceFlagEnabled()) {
            if ((success != null && success) || loggedIn) {
                setStep(LoadStep.SHOW_MULTI_EVENT_PICKER);
            } else {
                Analytics.builder().setMessage(StringRes.event_not_available).show();
                if (null != pendingIntent) {
                    pendingIntent.setData(null);
                }
                setStep(LoadStep.START);
            }
        } else {
            openEventGuide();
        }
    }

    /**
     * Rewrites this activity's own intent data to a root "/event_guide" Nav and starts that
     * intent. The Loader is not finished here.
     */
    protected void openEventGuide() {
        Intent intent = getIntent();
        if(intent != null) {
            Nav nav = new Nav("/event_guide");
            nav.setRoot(Boolean.TRUE);
            intent.setData(nav.toUri());
        }

        startActivity(intent);
    }

    /**
     * Public entry for a network failure; the dialog must be built on the main thread.
     */
    public void startLoadingTask(NetworkAccess.Result.Failure downloadFailure) {
        // done on loading task
        AndroidUtils.runOnMainThread(() -> showStartupMessage(downloadFailure));
    }

    /**
     * Shown only while started, not finishing and before state is saved. Retry reloads with the
     * failed request; the other choice exits or opens the event guide.
     */
    private void showStartupMessage(NetworkAccess.Result.Failure error) {
        if (!isFinishing() && !stopped && !stateSaved) {
            final NetworkDialogs dialogs = new NetworkDialogs(this);
            dialogs.showDialog(error, this::loadDatabaseWith, this::exitOrRoute);
        }
    }

    /**
     * Returns null as the Unit the Kotlin function type expects.
     */
    private Unit loadDatabaseWith(NetworkAccess.Request request) {
        loadDatabase(request);
        return null;
    }

    private Unit exitOrRoute() {
        if (AppConfig.isResourceFlagEnabled()) {
            openEventGuide();
        } else {
            finish();
        }
        return null;
    }

    /**
     * Converts the loader's Flow to an Observable. It requests the current event code, or an empty
     * string when none is set, and passes the earlier request when retrying. Work runs on io and
     * each state is handled on the main thread.
     */
    private void loadDatabase(NetworkAccess.Request previousRequest) {
        if (databaseDisposable != null) {
            databaseDisposable.dispose();
        }

        final AppInfoProvider infoProvider = Product.getInstance().getComponent(AppInfoProvider.class);
        final String currentDb = infoProvider.createAppInfo().getEventCode();
        final DatabaseErrorMapper errorMapper = new DatabaseErrorMapper(this);
        databaseDisposable = FlowExtensionsKt.toObservable(Product.getInstance().getComponent(DatabaseComponent.class).getDatabaseLoader()
                .load(new DatabaseLoad.Request(currentDb != null ? currentDb : "", previousRequest)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(next -> handleDatabaseResult(errorMapper, next),
                        error -> handleDatabaseError(errorMapper, error));
    }

    /**
     * Handles errors that end the stream, as opposed to Failed states, by mapping them to a
     * message dialog.
     */
    private void handleDatabaseError(DatabaseErrorMapper errorMapper, Throwable error) throws Exception {
        showDatabaseError(errorMapper.mapError(error).getMessage());
    }

    /**
     * Started, Updated and UpToDate show an indeterminate bar; the last two also continue to
     * DATABASE_READY. Progress shows determinate progress. NetworkFailure opens the network
     * dialog. Unavailable shows a fixed message. Failed with HTTP status 4016 opens the
     * rejected-download dialog; any other failure shows the mapped message. Every state is logged
     * afterwards.
     */
    private void handleDatabaseResult(final DatabaseErrorMapper errorMapper, final DatabaseLoad.State result) throws Exception {
        if (result instanceof DatabaseLoad.State.Started) {
            updateProgress(DefaultProgress.INDETERMINATE);
        } else if (result instanceof DatabaseLoad.State.Progress) {
            updateProgress(((DatabaseLoad.State.Progress) result).getProgress());
        } else if (result instanceof DatabaseLoad.State.NetworkFailure) {
            startLoadingTask(((DatabaseLoad.State.NetworkFailure) result).getFailure());
        } else if (result instanceof DatabaseLoad.State.Unavailable) {
            showDatabaseError(getString(StringRes.database_unavailable));
        } else if (result instanceof DatabaseLoad.State.Updated) {
            updateProgress(DefaultProgress.INDETERMINATE);
            setStep(LoadStep.DATABASE_READY);
        } else if (result instanceof DatabaseLoad.State.UpToDate) {
            updateProgress(DefaultProgress.INDETERMINATE);
            setStep(LoadStep.DATABASE_READY);
        } else if (result instanceof DatabaseLoad.State.Failed) {
            // error
            final Throwable errorObj = ((DatabaseLoad.State.Failed) result).getError();
            if ((errorObj instanceof HttpDatabaseUpdateError) && (((HttpDatabaseUpdateError) errorObj).getStatusCode() == 4016)) {
                showErrorDialog();
            } else {
                showDatabaseError(errorMapper.mapError(errorObj).getMessage());
            }
        }

        LogUtil.logVerbose("Loader", "loadDatabase: " + result);
    }

    /**
     * Skipped once stopped or finishing. For example, going from a spinner to 40%: the bar is
     * hidden, made determinate, shown again, then set to 40 with animation.
     */
    private void updateProgress(LoadProgress progress) {
        // update if the UI wasn't destroyed meanwhile
        if (!stopped && !isFinishing()) {
            if (progressBar != null) {
                // in case we switch from determinate to in-determine or vice versa we
                // need to temporarily hide the UI otherwise Android starts moving the pie dial
                // and sometimes even redraw the spinner vertically outside the UI area
                if (progressBar.isIndeterminate() != progress.isIndeterminate()) {
                    progressBar.setVisibility(View.INVISIBLE);
                    progressBar.setIndeterminate(progress.isIndeterminate());
                    progressBar.setVisibility(View.VISIBLE);
                }

                progressBar.setProgress(progress.getPercent(), true);
            }

            // The "downloading" text is shown only for determinate progress and hidden while
            // indeterminate.
            if (null != progressText) {
                if (progress.isIndeterminate()) {
                    progressText.setVisibility(View.GONE);
                } else {
                    progressText.setText(StringRes.downloading_data);
                    progressText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Holds the most recent error dialog from showErrorDialog or showDatabaseError, so onStop can
     * dismiss it. A newer dialog replaces the reference.
     */
    private AlertDialog dialog;

    /**
     * Show the dialog for a rejected database download, with an optional
     * button to contact support
     */
    public void showErrorDialog()
    {
        if (!stopped && !isFinishing()) // don't show anything
        {
            updateProgress(DefaultProgress.INDETERMINATE);
            final Product product = Product.getInstance();
            final AuthErrorTexts appModule = product.getComponent(DatabaseComponent.class).getAuthErrorTexts();
            final AlertDialog.Builder builder =
                    new AlertDialog.Builder(this).setTitle(appModule.getTitle()).setMessage(appModule.getMessage())
                            .setNeutralButton(appModule.getContinueLabel(), this::onRetryConfirm);

            final AppInfoProvider provider = product.getComponent(AppInfoProvider.class);
            final String email =
                    provider.createAppInfo().getSupportEmail();

            if (!TextUtils.isEmpty(email)) {
                final Activity activityContext = this;

                // show the contact button
                builder.setPositiveButton(appModule.getContactLabel(), (dialog, which) -> openSupportEmail(activityContext, email, dialog, which));
            }

            dialog = builder.create();
            dialog.setOnCancelListener(this::onDialogCancel);
            // isFinishing is checked again just before show, after the dialog has been built.
            if (!isFinishing()) {
                dialog.show();
            }
        }
    }

    private void onDialogCancel(DialogInterface dialog)
    {
        checkAccountAndRoute();
    }

    /**
     * With the resource flag set, the buttons are retry and change event (logoutAndRestart).
     * Without it, the buttons are exit and retry. Cancelling with back finishes the Loader in both
     * cases.
     */
    public void showDatabaseError(String error)
    {
        LogUtil.logVerbose("Loader", "onDatabaseDownloadError: " + error);
        if (!stopped && !isFinishing()) // don't show anything since we are paused in UI
        {
            updateProgress(DefaultProgress.INDETERMINATE);
            dialog = new AlertDialog.Builder(this).setMessage(error).create();
            if (AppConfig.isResourceFlagEnabled()) {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(StringRes.retry), this::retryDatabaseLoad);
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(StringRes.change_event), this::logoutAndRestart);
            } else {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(StringRes.exit), this::exitOnError);
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(StringRes.retry), this::onDatabaseRetry);
            }
            dialog.setOnCancelListener(this::finishOnDismiss);
            if (!isFinishing()) {
                dialog.show();
            }
        }
    }

    /**
     * Return the class handling the loading
     */
    public static Class<?> getLaunchActivityClass()
    {
        return AppConfig.loaderClass();
    }

    /**
     * Bus subscriber for ClearAction. It starts a theme refresh, and if starting the refresh
     * throws, it logs the error and continues to DATABASE_READY.
     */
    @Subscribe
    public void onAppDbInitTasksComplete(ClearAction dbTask)
    {
        try
        {
            // try get theme files from server
            Theme.refreshTheme(Loader::onThemeDownloaded);
        }
        catch (Exception e)
        {
            LogUtil.logTraceOrError("Loader", "Error while downloading theme files from the db", e);
            setStep(LoadStep.DATABASE_READY);
        }
    }


    /**
     * Receives the theme refresh result, which does not affect the launch sequence.
     */
    private static void onThemeDownloaded(Boolean success) {

    }
}
