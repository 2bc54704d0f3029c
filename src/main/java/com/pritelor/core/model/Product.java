package com.pritelor.core.model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.ui.ActivityLifecycleObserver;

import com.selbero.azimov.Loader;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Meeting;

import termsofservice.TermsOfServiceProvider;

import app.components.Component;
import app.components.ComponentBundle;
import app.components.CoreModule;
import app.components.Initializer;
import app.components.LazyInitializer;
import app.components.Module;

import app.interfaces.AccessRestrictionChecker;
import app.items.FragmentRefProvider;
import app.items.DetailsItem;
import sync.SyncSource;
import app.navigation.LazyItem;
import app.interfaces.ListItem2;
import app.contracts.NavigationHelper;

import app.core.DocumentOpener;
import app.core.ListItemData;
import app.core.SyncPrefs;
import app.core.ThreadPools;

import app.defaults.AccessRestrictions;
import app.defaults.AccountHelper;
import app.defaults.DefaultAccountHelper;
import app.defaults.DefaultFavoriteFactory;
import app.defaults.DefaultNavigationHelper;
import app.defaults.FavoriteFactory;

import detail.DetailBinder;
import detail.DetailNavigatorContract;

import app.fragments.CursorListFragment3;
import app.fragments.FeedbackTabFragment;

import kotlin.jvm.functions.Function3;

import app.messages.DefaultEventsMessageAdapter;
import app.messages.EventsMessageAdapter;

import app.navigation.NavigationComponent;

import app.product.core.PushProduct;

import app.providers.Provider;

import kotlin.jvm.JvmClassMappingKt;

import app.res.StringRes;

import app.fragments.BaseNavigationFragment;

import app.search2.SearchFragmentFactory;

import app.settings.CrashManager;
import app.settings.DefaultCrashManager;

import app.storage.PreferencesStorage;

import app.ui.adapters.DetailRowAdapter;
import app.ui.adapters.EventAdapter;
import app.ui.adapters.PastEventRowAdapter;
import app.ui.adapters.RegistrationRowAdapter;
import app.ui.adapters.VenueRowAdapter;

import app.util.LogUtil;
import app.util.NavigationBundle;
import app.util.NotificationHelper;
import app.util.UrlTemplateResolver;

import app.events2.Nav;
import app.events2.MeetingListItem;

import favorite.ConfigReader;
import favorite.VotingFavoriteFactory;

import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import com.selbero.azimov.services.AttendeeService;
import com.selbero.azimov.services.FavoriteSync;
import com.selbero.azimov.services.FeedbackSyncManager;
import com.selbero.azimov.services.RegistrationRequest;
import com.selbero.azimov.services.SyncLoginFragment;

/**
 * The base of a 'Product'
 */
public class Product {

    /**
     * Set by the first unlocked call to startLazyComponentsIfReady, so lazy initializers are
     * scheduled at most once per product.
     */
    private final AtomicBoolean initialized = new AtomicBoolean();

    private final List<Module> modules = new LinkedList<>();
    private final Map<Class<? extends Component>, Component> components = new HashMap<>();
    private final Map<Class<? extends Provider>, Provider> providers = new HashMap<>();

    /**
     * Initializers still waiting to run. An entry is removed once it has been scheduled or run, so
     * each one runs only once.
     */
    private final Map<Class<? extends Component>, Initializer<? extends Component>> componentFactories = new HashMap<>();
    private final Map<Class<? extends Provider>, Initializer<? extends Provider>> providerFactories = new HashMap<>();

    private final CrashManager settings;

    protected final Context appContext;
    private static Product instance = null;

    /**
     * Create the product from the App Context
     *
     * @param context the {@link Context} to get the App Context from
     */
    protected Product(Context context) {
        // Overrides called from this constructor run before the subclass's own field initializers
        // and constructor body.
        this.appContext = context.getApplicationContext();
        // Settings are created first because registerStorage and registerModule both write to
        // them.
        this.settings = createSettings();

        //register default stuff
        registerStorage(getSettings());
        // Modules must be registered before collecting, since both collect methods only walk the
        // modules already in the list.
        registerDefaultModules();
        collectComponents();
        collectProviders();

        //run
        onPostInit();
    }

    /**
     * Resets all already registered components
     */
    private void destroyComponents() {
        // Every registered component is reset on each start, before any eager initializer is
        // scheduled.
        for (Component component : components.values()) {
            component.reset();
        }
    }

    private void scheduleRefresh() {
        //we register all queries after each start
        ThreadPools.getComputationPool().executeRunnable(this::registerDetailQueries);
    }

    /**
     * Creates the default notification channel.
     * <p>
     * See {@link android.app.NotificationChannel#NotificationChannel(String, CharSequence, int)}
     */
    private void createNotificationChannel() {
        // Notification channels exist only from Android O (API 26). On older versions nothing is
        // created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper.createChannel(appContext, NotificationHelper.defaultChannelId, appContext.getString(StringRes.notification_channel_name), appContext.getString(StringRes.notification_channel_description), NotificationManager.IMPORTANCE_DEFAULT);
        }
    }

    private void registerProviders() {
        // Requires a registered NavigationComponent; otherwise getComponent throws.
        NavigationComponent navigation = getComponent(NavigationComponent.class);

        // Each provider is reset and then mapped twice. Its path maps to the class name of a
        // freshly created screen (when it has one), and to its handler on the router.
        for (Provider provider : providers.values()) {
            provider.reset();
            //register the path to the provider
            Fragment screen = provider.createFragment();
            if (screen != null) {
                Nav.registerPath(provider.getPath(), screen.getClass().getName());
            }
            //register the provider
            navigation.getRouter().register(provider.getPath(), provider.getScreenInfo());
        }
    }

    /**
     * Creates the global product: a class named {@code <package>.ProductCustom} if present,
     * otherwise a plain {@link Product}.
     *
     * @param context the {@link Context} to create the product from
     */
    @SuppressLint("LogNotTimber")
    public static void init(Context context) {
        // The custom class needs a constructor taking a Context. That constructor may be
        // non-public, because it is made accessible below.
        String className = context.getPackageName() + ".ProductCustom";
        Class customClass;
        try {
            customClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            Log.w("eb.Product", "Class.forName: " + className);
            customClass = null;
        } catch (Exception e) {
            Log.w("eb.Product", "Class.forName: " + className, e);
            customClass = null;
        }
        if (customClass == null) {
            Log.w("eb.Product", "No custom product defined: " + className);
        } else {
            try {
                Constructor declaredConstructor = customClass.getDeclaredConstructor(Context.class);
                declaredConstructor.setAccessible(true);
                instance = (Product) declaredConstructor.newInstance(context);
            } catch (Exception e) {
                Log.e("eb.Product", "runConstructor", e);
            }
        }
        // Any failure to find or construct the custom class falls back to a plain Product. If an
        // earlier init already set instance and the custom constructor fails, the earlier instance
        // is kept.
        if (instance == null) {
            instance = new Product(context);
        }
        // These hooks run after construction, so unlike onPostInit they see a fully built
        // subclass.
        instance.onPreInit();
        instance.onInit();
    }

    private void registerDetailQueries() {
        // Runs on the computation pool, so getProvider may run the detail navigator's pending
        // initializer on that thread.
        DetailNavigatorContract provider = getProvider(DetailNavigatorContract.class);
        registerQueryFunctions(provider.getDetailBinder());
    }

    private void startEagerComponents() {
        //lazy loaders are not initialized
        List<Class<? extends Component>> componentIds = new LinkedList<>();

        // Only non-lazy initializers are scheduled here. Each is pointed at its component and then
        // runs asynchronously.
        for (Map.Entry<Class<? extends Component>, Initializer<? extends Component>> factory : componentFactories.entrySet()) {
            Class<? extends Component> c = factory.getKey();
            Initializer initializer = factory.getValue();

            if (initializer instanceof LazyInitializer) {
                continue;
            }
            // getComponent throws if an initializer was registered for a class that has no
            // component.
            initializer.setTarget(getComponent(c));
            ThreadPools.getComputationPool().executeRunnable(initializer);
            componentIds.add(c);
        }
        // Ids are removed after the loop rather than inside it, so the map is not modified while
        // it is being iterated. Removal also keeps later starts from scheduling them again.
        for (Class<? extends Component> id : componentIds) {
            componentFactories.remove(id);
        }
    }

    /**
     * Same as startEagerComponents, but only for LazyInitializer entries. It is reached through
     * startLazyComponentsIfReady, so it runs once.
     */
    private void startLazyComponents() {
        List<Class<? extends Component>> componentIds = new LinkedList<>();

        for (Map.Entry<Class<? extends Component>, Initializer<? extends Component>> factory : componentFactories.entrySet()) {
            Class<? extends Component> c = factory.getKey();
            Initializer initializer = factory.getValue();

            if (!(initializer instanceof LazyInitializer)) {
                continue;
            }
            initializer.setTarget(getComponent(c));
            ThreadPools.getComputationPool().executeRunnable(initializer);
            componentIds.add(c);
        }
        for (Class<? extends Component> id : componentIds) {
            componentFactories.remove(id);
        }
    }

    /**
     * Checks if a component is not null
     *
     * @param clazz the class to use for type information
     * @param c     the component to check if null
     * @throws IllegalArgumentException if the passed component is null or not of the class
     * @return the passed component, cast as the type of the passed class
     */
    private <K, T extends K> T requireComponent(Class<T> clazz, K c) {
        // Both failures surface as IllegalArgumentException; the wrong-type case wraps the
        // ClassCastException.
        if (c == null) {
            throw new IllegalArgumentException("No component found for: " + clazz);
        }
        try {
            return clazz.cast(c);
        } catch (ClassCastException ccx) {
            throw new IllegalArgumentException("Component is not setup correctly for: " + clazz, ccx);
        }
    }

    /**
     * Get the current global instance of the product.
     *
     * @return the current product, or null before {@link #init(Context)}
     */
    public static Product getInstance() {
        return instance;
    }

    /**
     * Get the versions of each module in the app
     *
     * @return the {@link Map} of each module's name to its version
     */
    public Map<String, String> getModuleVersions() {
        // LinkedHashMap keeps module registration order. A repeated module name keeps its first
        // position and the last version.
        Map<String, String> moduleVersions = new LinkedHashMap<>();
        for (Module m : modules) {
            moduleVersions.put(m.getName(), m.getVersion());
        }
        return moduleVersions;
    }

    public String getExternalToken() {
        // Returns an empty string when nothing is stored.
        return SyncPrefs.getExternalPrefs().getString("external_token", "");
    }

    public String getExternalUserId() {
        return SyncPrefs.getExternalPrefs().getString("external_user_id", "");
    }

    /**
     * Creates the helper for creating accounts on the device
     *
     * @return the {@link AccountHelper}
     */
    public AccountHelper createAccountHelper() {
        return new DefaultAccountHelper();
    }

    /**
     * Get a component from a previously registered module
     *
     * @param clazz the class of the component to load
     * @param <T>   the component's type
     * @return the component
     */
    public final <T extends Component> T getComponent(Class<T> clazz) {
        return requireComponent(clazz, components.get(clazz));
    }

    /**
     * Same as {@link #getComponent(Class)}, under the name the Kotlin modules call.
     */
    public final <T extends Component> T getAppComponent(Class<T> clazz) {
        return getComponent(clazz);
    }

    /**
     * Get a provider from a previously registered module, running its pending initializer first
     *
     * @param clazz the class of the provider to load
     * @param <T>   the provider's type
     * @return the provider
     */
    public final <T extends Provider> T getProvider(Class<T> clazz) {
        // The lookup happens outside the lock; the lock only guards the pending initializer.
        T provider = requireComponent(clazz, providers.get(clazz));
        // A pending initializer runs synchronously on the caller's thread on the first fetch and
        // is then dropped, so it runs once. Concurrent callers wait until it has finished.
        synchronized (providerFactories) {
            Initializer factory = providerFactories.get(clazz);
            if (factory != null) {
                factory.setTarget(provider);
                factory.run();
                providerFactories.remove(clazz);
            }
            return provider;
        }
    }

    /**
     * Creates the factory for search fragments
     *
     * @return the {@link SearchFragmentFactory}
     */
    public SearchFragmentFactory createMessaging() {
        return new SearchFragmentFactory();
    }

    /**
     * Creates the {@link UrlTemplateResolver}
     *
     * @return the {@link UrlTemplateResolver}
     */
    public UrlTemplateResolver createFactory() {
        return new UrlTemplateResolver();
    }

    /**
     * Starts the lazy components once, unless access is locked
     */
    public void startLazyComponentsIfReady() {
        // Access is checked before the flag. A call made while locked therefore does not consume
        // the flag, and a later unlocked call can still start the lazy components.
        if (!getProvider(TermsOfServiceProvider.class).createUseCase().isAcceptanceRequired() && !initialized.getAndSet(true)) {
            startLazyComponents();
        }
    }

    /**
     * Starts the product: notification channel, components, providers and detail queries
     */
    public void start() {
        // Order matters. Components are reset before eager initializers are scheduled, and
        // providers are registered afterwards because registration needs NavigationComponent.
        // onStart sees registered providers, and lazy components come last.
        createNotificationChannel();
        destroyComponents();
        startEagerComponents();
        registerProviders();
        onStart();
        // Detail queries are re-registered asynchronously on every start.
        scheduleRefresh();
        startLazyComponentsIfReady();
    }

    public void runWithLoader(Runnable r, Loader l) {
        // The loader is not used; r runs synchronously on the calling thread.
        r.run();
    }

    /**
     * Called once the terms of use no longer hold the app back: starts the lazy components that
     * waited for it.
     */
    public void onTermsOfUseAccepted() {
        startLazyComponentsIfReady();
    }

    /**
     * Creates the {@link DocumentOpener}
     *
     * @return the {@link DocumentOpener}
     */
    public DocumentOpener createTracker() {
        return new DocumentOpener();
    }

    /**
     * Creates the access restriction checker.
     *
     * @return the {@link AccessRestrictionChecker}
     */
    public AccessRestrictionChecker createLoaderHelper() {
        return AccessRestrictions.getInstance();
    }

    /**
     * Called on the new {@link Product} created as the last step in setup
     */
    protected void onInit() {

    }

    /**
     * Registers all {@link Provider}s from all {@link Module}s
     */
    protected void collectProviders() {
        for (Module m : modules) {
            ComponentBundle[] bundles = m.getSecondaryComponents();
            // Modules without providers return null and are skipped. If two modules register the
            // same type, the later module's provider is kept.
            if (bundles == null) continue;
            for (ComponentBundle b : bundles) {
                registerProvider(JvmClassMappingKt.getJavaClass(b.getKClass()), (Provider) b.getComponent());
                Initializer factory = b.getLazyInitializer();
                if (factory != null) {
                    // The initializer is keyed by the same class and runs on the first getProvider
                    // call for it.
                    registerLazyProvider(JvmClassMappingKt.getJavaClass(b.getKClass()), factory);
                }
            }
        }
    }

    /**
     * Called during {@link #start()} after the providers are registered
     */
    protected void onStart() {

    }

    /**
     * Registers a {@link Component} for its class
     */
    protected final void registerComponent(Class<? extends Component> clazz, Component component) {
        components.put(clazz, component);
    }

    protected void registerStorage(CrashManager settings) {
        settings.addStorage(new PreferencesStorage(appContext));
    }

    /**
     * Called as the last step of the constructor; does nothing by default
     */
    protected void onPostInit() {

    }

    /**
     * Registers a {@link Provider} for its class
     */
    protected final void registerProvider(Class<? extends Provider> clazz, Provider component) {
        providers.put(clazz, component);
    }

    protected void registerQueryFunctions(DetailBinder detailLoader) {
        for (Module m : modules) {
            Map<String, Function3<Cursor, FragmentRefProvider, DataObject, DetailsItem>> queries = m.getCursorHandlers();
            // Modules without query functions return null and are skipped.
            if (queries == null) continue;
            for (Map.Entry<String, Function3<Cursor, FragmentRefProvider, DataObject, DetailsItem>> e : queries.entrySet()) {
                detailLoader.register(e.getKey(), e.getValue());
            }
        }
    }

    /**
     * Called on a newly created {@link Product} right before {@link #onInit()}
     */
    protected void onPreInit() {

    }

    /**
     * Registers the initializer of a component
     */
    protected final <T extends Component> void registerLazyComponent(Class<T> clazz, Initializer<T> factory) {
        componentFactories.put(clazz, factory);
    }

    /**
     * Registers all {@link Component}s from all {@link Module}s
     */
    protected void collectComponents() {
        for (Module m : modules) {
            ComponentBundle[] bundles = m.getComponents();
            // Modules without components return null and are skipped. If two modules register the
            // same type, the later one is kept. Its initializer runs in start, eagerly or lazily
            // depending on its kind.
            if (bundles == null) continue;
            for (ComponentBundle b : bundles) {
                registerComponent(JvmClassMappingKt.getJavaClass(b.getKClass()), b.getComponent());
                Initializer factory = b.getLazyInitializer();
                if (factory != null) {
                    registerLazyComponent(JvmClassMappingKt.getJavaClass(b.getKClass()), factory);
                }
            }
        }
    }

    /**
     * Registers the initializer of a provider
     */
    protected final <T extends Provider> void registerLazyProvider(Class<T> clazz, Initializer<T> factory) {
        providerFactories.put(clazz, factory);
    }

    /**
     * Adds the {@link CoreModule} and the {@link PushProduct} to the app.
     */
    protected void registerDefaultModules() {
        //first register the core module
        registerModule(new CoreModule(appContext, this));
        // Registered after the core module, so for any type both modules supply, this module's
        // entry replaces the core one.
        registerModule(new PushProduct(appContext, this));
    }

    /**
     * Register a {@link Module} to the app
     * @param module the module to register
     */
    protected final void registerModule(Module module) {
        modules.add(module);

        //update module version listing
        getSettings().put(module.getName().toLowerCase() + "_module_version", module.getVersion());
        LogUtil.logInfo("eb.Product", "Registered " + module.getName() + " (" + module.getVersion() + ")");
    }

    /**
     * Create the {@link CrashManager} used for settings
     *
     * @return the manager
     */
    protected CrashManager createSettings() {
        return new DefaultCrashManager(ThreadPools.getCrashPool());
    }

    public final CrashManager getSettings() {
        return settings;
    }

    /**
     * Create the {@link EventsMessageAdapter}.
     *
     * @return the {@link EventsMessageAdapter}
     */
    public EventsMessageAdapter createEventsMessageAdapter() {
        return new DefaultEventsMessageAdapter();
    }

    /**
     * Creates the hooks for an {@link Activity}
     *
     * @return the hooks
     */
    public Collection<LazyItem> createActivityHooks(Activity activity) {
        // A single default hook per activity.
        return Collections.singletonList(new ActivityLifecycleObserver(activity));
    }

    /**
     * Creates the fragment for a navigation target
     *
     * @return the fragment, with the navigation in its arguments
     */
    public androidx.fragment.app.DialogFragment createFragment(Nav type) {
        Fragment target = type.createFragment();
        if (target instanceof androidx.fragment.app.DialogFragment) {
            // a target that is a dialog itself (the badge viewer, /barcode_viewer) shows as it is
            return (androidx.fragment.app.DialogFragment) target;
        }
        BaseNavigationFragment fragment = new BaseNavigationFragment();
        Bundle args = new Bundle();
        // The target navigation is carried in the fragment arguments, so it survives fragment
        // re-creation.
        NavigationBundle.putNavigation(type, args);
        fragment.setArguments(args);
        return fragment;
    }

    public EventAdapter createSectionHeader(androidx.fragment.app.FragmentActivity fragmentManager, View.OnClickListener listener) {
        return new PastEventRowAdapter(fragmentManager, listener);
    }

    public EventAdapter createCursorItem(androidx.fragment.app.FragmentActivity fragmentManager, Cursor cursor, View.OnClickListener listener) {
        return new EventAdapter(fragmentManager, cursor, listener);
    }

    public EventAdapter createButtonItem(androidx.fragment.app.FragmentActivity v, View.OnClickListener onClickListener) {
        return new VenueRowAdapter(v, onClickListener);
    }

    public FavoriteFactory createPlayer() {
        // The voting setting is read on every call, so the factory type follows the current
        // configuration.
        boolean votingEnabled = new ConfigReader().isEnabled();
        if (votingEnabled) {
            return new VotingFavoriteFactory();
        }
        return new DefaultFavoriteFactory();
    }

    /**
     * Creates the navigation helper.
     *
     * @return the {@link NavigationHelper}
     */
    public NavigationHelper createNavigation() {
        return new DefaultNavigationHelper();
    }

    public FavoriteSync createSyncManager() {
        return new FavoriteSync();
    }

    public EventAdapter createCursorListItem(androidx.fragment.app.FragmentActivity supportFragmentManager, Cursor cursor, View.OnClickListener onClickListener) {
        return new RegistrationRowAdapter(supportFragmentManager, cursor, onClickListener);
    }

    public Fragment createHomeFragment() {
        return new CursorListFragment3();
    }

    public AttendeeService createServices() {
        return new SyncLoginFragment();
    }

    public FeedbackTabFragment createUiHelper() {
        return new FeedbackTabFragment();
    }

    public FeedbackSyncManager getDeviceInfo() {
        return FeedbackSyncManager.getInstance();
    }

    public EventAdapter createDetailItem(androidx.fragment.app.FragmentActivity supportFragmentManager, DataObject item, View.OnClickListener onClickListener) {
        return new DetailRowAdapter(supportFragmentManager, item, onClickListener);
    }

    /**
     * Returns null by default, as do the two methods below. Callers must accept null unless a
     * subclass overrides them.
     */
    public SyncSource createExtraService() {
        return null;
    }

    public RegistrationRequest createExtraHelper() {
        return null;
    }

    public ListItemData createExtraServiceItem(Context context, Event event) {
        return null;
    }

    public ListItem2 createRequestHandler(Meeting meeting, androidx.fragment.app.FragmentActivity supportFragmentManager) {
        return new MeetingListItem(meeting, supportFragmentManager);
    }

    public app.scan.ScannerProvider getScannerProvider() {
        return new app.scan.ScannerProvider();
    }
}
