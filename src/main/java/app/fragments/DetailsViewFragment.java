/*
 * Shows a detail screen built from a header above a tab pager of sections. As the first tab
 * scrolls, the header slides up and fades out while the action bar title fades in. Setup starts in
 * onViewCreated, which queues section creation on the serial pool. The main thread then fills the
 * views and attaches a one-shot pre-draw listener that measures the header and installs the pager
 * adapter, which asks the sections controller for each page. The same screen lets the user replace
 * the profile picture from the gallery or the camera: it decodes the image off the main thread,
 * shows it in the pinned header, blurs it into the header background and uploads it.
 */
package app.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.DatabaseHelper;
import com.selbero.azimov.model.DetailsTabControllerImpl;
import com.selbero.azimov.model.ResourceUtils;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.services.AttendeeService;
import com.selbero.azimov.services.ShareType;
import com.selbero.azimov.view.BottomBarView;
import com.selbero.azimov.view.PagerSlidingTabStrip;
import com.selbero.azimov.view.ScrollContainer;
import com.selbero.azimov.view.TitleAlphaSpan;

import app.core.SyncPrefs;
import app.core.ThreadPools;

import app.social.types.LinkMode;

import app.util.AndroidUtils;
import app.util.ApiSupport;
import app.util.BottomBarLocator;
import app.util.FontManager;
import app.util.ImageUtil;
import app.util.LogUtil;
import app.util.MathUtil;
import app.util.TabStripStyler;

import toast.Analytics;

import app.screenview.DetailScreenView;
import app.screenview.ScreenViewTracker;

import detail.DetailNavigatorContract;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import keyboard.KeyboardVisibilityDetector;

import app.contract.DetailsController;
import app.items.DetailsItem;
import app.items.FragmentRefProvider;
import app.navigation.LazyItem;
import common.PreferenceEditor;
import app.items.SectionsController;

import com.squareup.otto.Subscribe;

import bus.EventBus;

import events.ScrollEvent;
import events.SectionsRefreshEvent;

import app.res.ColorResIds;
import app.res.IntegerRes;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringRes;

import events.MessageSentEvent;

import app.detail.HeaderSectionImpl;

import app.events2.Nav;
import app.permissions.PermissionRequester;
import app.config.AppConfig;
import app.ui.DialogLauncher;

/**
 * Hands out weak references to itself through FragmentRefProvider and reports LinkMode.SLAVE. All
 * header-driven action bar styling is skipped whenever shouldShowHeader is false, which includes
 * running as a slave panel.
 */
public class DetailsViewFragment extends BaseFragment implements FragmentRefProvider {

    /**
     * Set to true on the main thread, only after onSectionsLoaded has set up the views.
     */
    private final AtomicBoolean sectionsReady = new AtomicBoolean();

    /**
     * Set to true if there is a need for this cached fragment to refresh its
     * sections
     */
    public static boolean refreshPending = false;

	/**
	 * Looked up from the Product provider registry in onViewCreated; here it is used only to
	 * create the details presenter bound to this fragment.
	 */
	protected DetailNavigatorContract profileService;

	// View elements
    private View placeholderView;
    /**
     * Target of the blurred background drawable built in applyBlurBackground; blur tasks hold it
     * only through a weak reference.
     */
    private ImageView headerImage;
    /**
     * Translated upward as the first tab scrolls. Its measured height becomes headerHeight, and
     * its tree observer carries the one-shot pre-draw listener.
     */
    private View headerView;
    /**
     * Receives the pinned section's view at index 1 and fades from alpha 1 to 0 as the header
     * collapses.
     */
    private ViewGroup headerContainer;
	private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    /**
     * Hidden by setupViews when the sections controller reports fewer than two sections.
     */
    private View tabBarView;
    /**
     * Hidden by setupViews when shouldShowHeader is false.
     */
    private View secondaryBar;

	// Header
	private int headerHeight;

    // Pager
    private PagerAdapter pagerAdapter;

	// presenters
	private DetailsController detailsController;
    /**
     * Supplies page titles, tab positions and the page views the adapter creates. onDestroy nulls
     * it, so background code copies it to a local before use.
     */
    private SectionsController sectionsController;

    // Listeners
    private ViewTreeObserver.OnPreDrawListener preDrawListener;
	/**
	 * Created in onResume and detached and cleared in onPause, so a detector exists only while the
	 * fragment is resumed.
	 */
	private KeyboardVisibilityDetector keyboardHelper;
    /**
     * Used to hand results from the serial pool back to the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Path of the picture being uploaded; set by handleImageResult on the serial pool and passed
     * to the blur and upload steps.
     */
    private String pendingImagePath;
    /**
     * Camera capture target. Set when the camera launches, restored in onCreate only if the file
     * still exists, and deleted after a successful upload.
     */
    private File tempImageFile;
    /**
     * Decoded picture waiting to be shown and uploaded; updateImageAndUpload does nothing while it
     * is null.
     */
    private Bitmap pendingBitmap;

    /**
     * True from a true report of the keyboard visibility listener until a false one; while set,
     * onScrollChanged leaves the header alone.
     */
    private boolean headerExpanded;
    /**
     * Request codes 8 and 6 for these two requesters are answered in onRequestPermissionsResult.
     */
    private final PermissionRequester cameraPermission = new PermissionRequester(Manifest.permission.CAMERA);
    private final PermissionRequester storagePermission = new PermissionRequester(Manifest.permission.WRITE_EXTERNAL_STORAGE);

	/**
	 * Binds the view fields, creates both controllers and the pre-draw listener, then queues
	 * loadSections. The listener is attached later, by setupViews, so the pager is not built until
	 * the sections exist.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		this.profileService = Product.getInstance().getProvider(DetailNavigatorContract.class);

        // main layout
        placeholderView = view.findViewById(ResourceIds.detailsPlaceholder);

        // header
        headerView = view.findViewById(ResourceIds.detailsHeader);
        headerContainer = (ViewGroup) view.findViewById(ResourceIds.detailsHeaderContainer);
        headerImage = (ImageView) headerView.findViewById(ResourceIds.detailsHeaderImage);

        // pagerStrip
		tabBarView = view.findViewById(ResourceIds.detailsTabBar);
        secondaryBar = view.findViewById(ResourceIds.detailsSecondaryBar);
        tabStrip = (PagerSlidingTabStrip) view.findViewById(ResourceIds.detailsTabStrip);
        viewPager = (ViewPager) view.findViewById(ResourceIds.detailsViewPager);

        // create the presenter
        detailsController = this.profileService.createPresenter(this);

        // create the sections controller
        sectionsController = new DetailsTabControllerImpl();

		// listen for pre-draw so we can set our adapter
		preDrawListener = new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
                // Header height is known only after layout. It is read before the adapter is
                // created because getHeaderOffset and the page top offsets depend on it.
                headerHeight = headerView.getHeight();

                // set up the view pager
                setupViewPager();

                // restore the header position
                restoreHeaderPosition();

                // remove this listener
				headerView.getViewTreeObserver().removeOnPreDrawListener(this);
				// Returning true lets this frame draw. Removing the listener above keeps the pager
				// from being set up again on later frames.
				return true;
			}
		};

        // fetch sections in the serial thread
        ThreadPools.getSerialPool().executeRunnable(() -> {
            // Section creation runs on the serial pool, off the main thread; loadSections posts
            // the view work back through mainHandler.
            loadSections();
        });

        // flag the menu
		setHasOptionsMenu(true);

        // start with a fully transparent title
        setTitleAlpha(0f);
	}

    /**
     * Returns silently, without posting anything, if the fragment is detached, there is no
     * database, or onDestroy has already cleared the controllers; in those cases the views stay
     * unfilled.
     */
    private void loadSections() {
        if (getActivity() == null) {
            return;
        }

        if (DatabaseHelper.getDatabase() == null) {
            return;
        }

        // This method runs on the serial pool while onDestroy can null the fields. The local copies
        // are checked once and then used.
        DetailsController detailsController = this.detailsController;
        SectionsController sectionsController = this.sectionsController;
        if (detailsController == null || sectionsController == null) {
            return;
        }

        // load details
        detailsController.createSections();

        // setup our view pager
        sectionsController.setTabs(detailsController.getDisplayType());

        // refresh the sections
        sectionsController.setSections(detailsController.getSections());

        // The views can only be touched on the main thread, so the remaining work is posted there.
        mainHandler.post(this::onSectionsLoaded);
    }

    /**
     * Checks the activity again because the fragment may detach between the post and its run.
     * invalidateOptionsMenu makes onCreateOptionsMenu run again so the presenter can fill the menu
     * from the loaded data.
     */
    private void onSectionsLoaded() {
        if (getActivity() == null) {
            return;
        }

        // Header
        setupViews();

        sectionsReady.set(true);
        scheduleHeaderUpdate();

        getActivity().invalidateOptionsMenu();
    }

    /**
	 * Set the cover bitmap to the header cell
	 * 
	 * @param bitmap
	 *            The bitmap to set
	 */
	private void setCoverBitmap(Bitmap bitmap) {

        // Uses a local copy because this can run after onDestroy nulled the field. With no
        // presenter, a SectionsRefreshEvent is posted instead of setting the bitmap.
        DetailsController detailsController = this.detailsController;
        if (detailsController == null) {
            EventBus.post(new SectionsRefreshEvent());
            return;
        }

        HeaderSectionImpl headerPresenter = detailsController.getPinnedSection();
        if (headerPresenter == null) {
            return;
        }

        headerPresenter.setBitmap(bitmap);

    }

    /**
     * Runs once per load on the main thread. It does not build the pager; the pre-draw listener
     * attached at the end does that after the header content added here has been measured.
     */
    private void setupViews() {
        if (getView() == null) {
            return;
        }

        // pager tabs
        if (sectionsController.getCount() < 2) {
            // With zero or one section there is nothing to switch between, so the tab bar is taken
            // out of layout.
            tabBarView.setVisibility(View.GONE);
        }

        // hide the secondary bar when a header is not present
        if (!shouldShowHeader()) {
            secondaryBar.setVisibility(View.GONE);
        }

        // header
        headerView.setBackground(Theme.DrawableBuilder.of(getActivity()) //
                .setDefaultResource(ColorResIds.detailsHeaderBackground) //
                .build());

        DetailsItem headerPresenter = detailsController.getPinnedSection();
        if (headerPresenter != null) {

            // Start loading the temporary file
            if (tempImageFile != null) {
                // tempImageFile is non-null here only when onCreate restored a camera file; it is
                // decoded on the serial pool and the result is posted back.
                ThreadPools.getSerialPool().executeRunnable(this::loadTempImage);
            }

            // Add the view
            View headerView = headerPresenter.getView(headerContainer);
            // Inserting at index 1 requires the container to already hold at least one child from
            // the inflated layout.
            headerContainer.addView(headerView, 1);

            // Load custom blur bg
            loadBlurredBackground(headerPresenter);

            // trigger data loading of header presenter
            if (headerPresenter instanceof LazyItem) {
                // The header item is not managed by the pager, so its start and resume calls are
                // made by hand here.
                LazyItem lazyLoader = (LazyItem) headerPresenter;

                // load data
                lazyLoader.onStart();

                // load the images
                lazyLoader.onResume();
            }
        }

        // add our pre draw listener
        this.headerView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    /**
     * Reads the blur_picture_big flag from the presenter's JSON, defaulting to "0"; only the exact
     * string "1" selects the big photo. Nothing happens when blurred backgrounds are disabled in
     * config or the chosen URL has no text.
     */
    private void loadBlurredBackground(DetailsItem headerPresenter) {
        if (!AppConfig.isDetailsEnableBlurredBg()) {
            return;
        }

        String useBigPhoto = headerPresenter.toJson().optString("blur_picture_big", "0");
        String photoUrl = getPictureUrl(useBigPhoto.equals("1"));

        if (!AndroidUtils.hasText(photoUrl)) {
            return;
        }

        // The loader callback holds the header only weakly, so a slow download does not keep a
        // detached header alive.
        final WeakReference<View> weakHeader = new WeakReference<>(headerView);

        ImageUtil.UrlBitmapLoader.create(photoUrl, (loadedUrl, bitmap, immediate) -> {
            applyBlurredBackground(weakHeader, photoUrl, loadedUrl, bitmap, immediate);
        }) //
                .setSize(headerView.getMeasuredWidth(), headerView.getMeasuredHeight()) //
                .execute();
    }

    /**
     * Runs once the pager exists. When the pager opens on a tab past the first, the header is
     * placed fully collapsed without animation, in the same state collapseHeader animates to.
     */
    private void restoreHeaderPosition() {
        if (viewPager == null) {
            return;
        }

        int currentTab = viewPager.getCurrentItem();
        if (currentTab > 0) {
            headerView.setTranslationY(getHeaderOffset());
            headerContainer.setAlpha(0f);
            scrollHeaderOffset();
            setTitleAlpha(1f);
        }
    }

    /**
     * Called when tab 0 is selected. Reopens the header only if the first section is a
     * ScrollContainer that is not scrolled and the header is currently translated up. Otherwise
     * the header stays where it is until onScrollChanged moves it.
     */
    private void expandHeader() {
        // check the first tab
        View currentView = sectionsController.getSectionView(0);
        if (currentView instanceof ScrollContainer) {
            ScrollContainer container = (ScrollContainer) currentView;
            if (container.isScrolled()) {
                return;
            }

            if (headerView.getTranslationY() < 0) {

                // animate the header view
                headerView.animate() //
                        .translationY(0f) //
                        .setDuration(300) //
                        .setInterpolator(new AccelerateInterpolator()) //
                        .start();
                headerContainer.animate() //
                        .alpha(1f) //
                        .setDuration(300) //
                        .setInterpolator(new AccelerateInterpolator()) //
                        .start();

                // reset the title
                setTitleAlpha(0f);
            }
        }

    }

    /**
     * Animates the header to getHeaderOffset and the container to alpha 0 over 300 ms, then shows
     * the title fully.
     */
    private void collapseHeader() {
        // animate the header view
        headerView.animate() //
                .translationY(getHeaderOffset()) //
                .setDuration(300) //
                .setInterpolator(new AccelerateInterpolator()) //
                .start();
        headerContainer.animate() //
                .alpha(0f) //
                .setDuration(300) //
                .setInterpolator(new AccelerateInterpolator()) //
                .start();

        // Scrolls the first section to match the collapsed header. Example: with an offset of -400
        // it scrolls to y 400, so on return to tab 0 onScrollChanged computes clamp(-400, -400, 0)
        // = -400, and the header does not jump.
        scrollHeaderOffset();

        // reset the title
        setTitleAlpha(1f);
    }

	/**
	 * The detector reports visibility changes to setTitleExpanded; it is created only when the
	 * view has a tree observer.
	 */
	private void setupKeyboardHelper(View mainView) {
        KeyboardVisibilityDetector.VisibilityListener listener = this::setTitleExpanded;

        if (mainView.getViewTreeObserver() != null) {
            keyboardHelper = new KeyboardVisibilityDetector(mainView,
                requireActivity(), listener);
        }
	}

	/**
	 * Synchronized on the fragment, like reloadSections. Called from the pre-draw listener, it
	 * picks the starting tab from the pager's current item or from the navigation's tab value.
	 */
	private synchronized void setupViewPager() {
		// A themed integer of exactly 1 turns on all-caps tab titles; any other value turns it
		// off.
		tabStrip.setAllCaps(Theme.DimenBuilder.of(getSafeContext()).setDefaultResource(IntegerRes.detailsTabsAllCaps).resolveInteger() == 1);

        // get the pager adapter
        pagerAdapter = createPagerAdapter();

		viewPager.setAdapter(pagerAdapter);

        // With fewer than two pages the strip is hidden, and no page change listener is installed,
        // so the header never collapses or expands through tab selection.
        if (pagerAdapter.getCount() < 2) {
            tabStrip.setVisibility(View.GONE);
        } else {

            TabStripStyler.applyStyle(tabStrip, "details_");
            tabStrip.setViewPager(viewPager);
            tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    // Only tab 0 drives the header through scrolling, so selecting any later tab
                    // collapses it.
                    if (position > 0) {
                        collapseHeader();
                    } else {
                        expandHeader();
                    }
                    sectionsController.setCurrentPosition(position);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }

        tabStrip.setShouldExpand(true);

		int newPos = viewPager.getCurrentItem();
		Nav navEvent = getNavigation();
		if (navEvent != null) {
			String panelPositionValue = navEvent.getTab();
			// TextUtils.isDigitsOnly returns true for an empty string, so the emptiness check
			// comes first. Example: tab "2" is mapped through getPositionForTab, while "abc" or ""
			// keep the pager's current item.
			if (!TextUtils.isEmpty(panelPositionValue) && TextUtils.isDigitsOnly(panelPositionValue)) {
				newPos = sectionsController.getPositionForTab(panelPositionValue);
			}
		}

		// Position 0 is where a new pager starts, so it is not set again.
		if (newPos > 0) {
			viewPager.setCurrentItem(newPos);
		}

        // sync current position
		sectionsController.setCurrentPosition(newPos);
	}

    /**
     * The adapter captures the section count when it is built here, so it must be created after
     * the sections are set.
     */
    private PagerAdapter createPagerAdapter() {
        return new DetailsPagerAdapter(this);
    }

    /**
     * The header views are captured weakly, and callers pass the application context, so a queued
     * blur does not reference the activity's views strongly.
     */
    private Runnable createBlurTask(String key, Bitmap bitmap, Context context) {
        final WeakReference<View> weakHeader = new WeakReference<>(headerView);
        final WeakReference<ImageView> weakHeaderImage = new WeakReference<>(headerImage);
        return () -> blurAndApply(context, bitmap, key, weakHeader, weakHeaderImage);
    }

    /**
     * Does nothing unless the first section is a ScrollContainer; the target y is the positive
     * distance the header moves up.
     */
    private void scrollHeaderOffset() {
        View currentView = sectionsController.getSectionView(0);

        if (currentView instanceof ScrollContainer) {
            ScrollContainer container = (ScrollContainer) currentView;
            container.scrollTo(container.getScrollX(), -getHeaderOffset());
        }
    }

    /**
     * Returns a negative translation that leaves only the action bar (when the header overlays it)
     * and the tab strip visible. Example: headerHeight 600, action bar 150, and a 48dp strip that
     * converts to 144 px give -600 + 150 + 144 = -306.
     */
    private int getHeaderOffset() {
        ActionBar compatAb = getActionBarCompat();
        int offset = compatAb == null ? 0 : compatAb.getHeight();
        // Without a transparent header the action bar does not overlay the header, so its height
        // is not left uncovered.
        if (!shouldShowHeader()) {
            offset = 0;
        }

        // The strip's 48dp height is added only while the strip is shown, since a hidden strip
        // takes no space above the pages.
        if (tabStrip.isShown()) {
            offset += AndroidUtils.dipToPixels(48);
        }

        return -headerHeight + offset;
    }

	/**
	 * Rebuilds the formatted title on every call and spans all of its characters with a
	 * TitleAlphaSpan. It does nothing when the header mode is off or there is no title.
	 */
	@SuppressWarnings("deprecation")
    private void setTitleAlpha(float value) {
        if (!shouldShowHeader()) {
            return;
        }

        CharSequence charSequence = this.getTitle();
        if (charSequence == null) {
            return;
        }

        // get max size
        int maxSize = getResources().getInteger(IntegerRes.detailsTitleMaxSize);

        // set the title
        SpannableStringBuilder builder = FontManager.getInstance(getSafeContext()).formatTitle(charSequence, maxSize);
        // The span takes the themed action bar text color and applies the requested alpha to it.
        int actionBarTextColor = Theme.getColor(getSafeContext(), ColorResIds.actionBarText);
        TitleAlphaSpan span = new TitleAlphaSpan(actionBarTextColor);
        span.setAlpha(value);
        builder.setSpan(span, 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // get the action bar
        ActionBar compatAb = getActionBarCompat();
        if (compatAb != null) {
            compatAb.setTitle(builder);
        }
    }

    /**
     * Forces the title fully visible on the first true report and remembers it, so repeated true
     * reports do not rebuild the title. A false report only clears the flag and leaves the title
     * alpha as it was.
     */
    private void setTitleExpanded(boolean expanded) {
        if (!expanded) {
            headerExpanded = false; 
            return;
        }

        if (!headerExpanded) {
            setTitleAlpha(1f);
        }
        headerExpanded = true;
    }

    /**
     * Posting defers the placeholder background until after the current main-thread message, which
     * includes the rest of onSectionsLoaded.
     */
    private void scheduleHeaderUpdate() {
        mainHandler.post(this::showPlaceholder);
    }

    /**
     * Applies the themed placeholder drawable through ResourceUtils.setScaledBackground, with the
     * dark-theme argument fixed to true.
     */
    private void showPlaceholder() {
        Boolean isDarkTheme = Boolean.TRUE;
        ResourceUtils.setScaledBackground(placeholderView, Theme.DrawableBuilder.of(Controller.getAppContext()) //
                .setDefaultResource(ColorResIds.detailsPlaceholderBackground) //
                .build(), isDarkTheme);
    }

    /**
     * Runs on the serial pool. Shows the decoded camera file through the main thread and starts a
     * blur keyed by its path. A null decode result still reaches setCoverBitmap, while
     * scheduleBlurTask skips it.
     */
    private void loadTempImage() {
        Bitmap bitmap = ImageUtil.decodeFileDefaultSize(tempImageFile);
        showImageOnMain(bitmap);
        scheduleBlurTask(tempImageFile.getPath(), bitmap);
    }

    /**
     * The blur runs on the disk pool only when there is a bitmap, a pinned section exists and
     * blurred backgrounds are enabled in config.
     */
    private void scheduleBlurTask(String key, Bitmap bitmap) {
        HeaderSectionImpl headerPresenter = detailsController.getPinnedSection();

        if (bitmap != null && headerPresenter != null && AppConfig.isDetailsEnableBlurredBg()) {
            ThreadPools.getDiskPool().executeRunnable(createBlurTask(key, bitmap, Controller.getAppContext()));
        }
    }

    /**
     * Runs the task inline when already on the main thread and posts it otherwise, so callers on
     * any thread can use it.
     */
    private void showImageOnMain(Bitmap bitmap) {
        Runnable task = () -> {
            setCoverBitmap(bitmap);
        };

        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(task);
        } else {
            task.run();
        }
    }

    /**
     * The big-photo choice returns the data object's description, and the default returns its
     * picture URL.
     */
    private String getPictureUrl(boolean useBigPhoto) {
        DataObject att = detailsController.getDataObject();

        if (useBigPhoto) {
            return att.getDescription();
        } else {
            return att.getPictureUrl();
        }
    }

    /**
     * Bus subscriber, active only between onResume and onPause.
     */
    @Subscribe
    public void refreshSections(SectionsRefreshEvent event) {
        reloadSections();
    }

	/**
	 * Reload the header background and all the sections
	 */
    private synchronized void reloadSections() {
        // Reloads the header background before the presenter refreshes, then gives the sections
        // controller the refreshed list. The lock is shared with setupViewPager, so a refresh and
        // the pager setup never run at the same time.
        HeaderSectionImpl headerPresenter = detailsController.getPinnedSection();
        loadBlurredBackground(headerPresenter);
        
		// get the new sections
		detailsController.refresh();

		// refresh the data
		sectionsController.setSections(detailsController.getSections());
	}

	/**
	 * Redraws only the tab labels, and only once the pager has an adapter, because the labels come
	 * from getPageTitle.
	 */
	@Subscribe
	public void onRefreshPagerTitles(MessageSentEvent event) {
		if (tabStrip == null || viewPager == null) {
			return;
		}

		PagerAdapter pagerAdapter = viewPager.getAdapter();
		if (pagerAdapter == null) {
			return;
		}

		tabStrip.updateTabs();
	}

    /**
     * Reloads only when the navigation's serial number equals the attendee id reported by
     * AttendeeService.
     */
    @Subscribe
    public void onAttendeeProfileUpdate(AttendeeService.RefreshEvent event) {
        Nav navEvent = getNavigation();
        if (navEvent != null
                && navEvent.getSerialNumber() == AttendeeService.getInstance().getAttendeeId()) {
            reloadSections();
        }
    }

	/**
	 * A saved camera path is restored only if its file still exists; setupViews later decodes it
	 * when a pinned section is present.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// restore the temporary camera image, if it still exists
		if (savedInstanceState != null) {
			String path = savedInstanceState.getString("state_temp_image_path");
			if (AndroidUtils.hasText(path)) {
				tempImageFile = new File(path);
				if (!tempImageFile.exists()) {
					tempImageFile = null;
				}
			}
		}
	}

	/**
	 * Uses a local copy because onDestroy may already have nulled the presenter; in that case the
	 * menu is left as the superclass built it.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// create options menu
        DetailsController detailsController = this.detailsController;
        if (detailsController != null) {
		    detailsController.prepareMenu(menu);
        }
	}

	/**
	 * refreshPending is static, so a refresh requested while this fragment was cached is applied
	 * on its next resume and then cleared for every instance.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// Registering here and unregistering in onPause limits bus events to the resumed state.
		EventBus.register(this);

		// refresh the sections if requested
        if (refreshPending) {
            reloadSections();
            refreshPending = false;
        }

		// detect keyboard open
        View mainView = getView();
        if (mainView != null) {
		    setupKeyboardHelper(mainView);
        }

        // Logs a screen view on every resume, not only the first one.
        postDetailsEvent();
	}

	/**
	 * Unregisters before super.onPause so no bus event arrives during the pause, and detaches the
	 * detector so onResume can create a fresh one.
	 */
	@Override
	public void onPause() {
		EventBus.unregister(this);

		// super call
		super.onPause();

		KeyboardVisibilityDetector keyboardHelper = this.keyboardHelper;
		if (keyboardHelper != null) {
			keyboardHelper.detach();
			this.keyboardHelper = null;
		}
	}

	/**
	 * Removes the pre-draw listener in case it never ran. Both controllers are destroyed and then
	 * nulled, so background code that copies the fields sees null and stops.
	 */
	@Override
	public void onDestroy() {
		View headerView = this.headerView;
		if (headerView != null && headerView.getViewTreeObserver() != null) {
			this.headerView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
		}

		DetailsController detailsController = this.detailsController;
		if (detailsController != null) {
			detailsController.destroy();
		}

		SectionsController sectionsController = this.sectionsController;
		if (sectionsController != null) {
			sectionsController.destroy();
		}

		this.detailsController = null;
		this.sectionsController = null;
		pagerAdapter = null;
		keyboardHelper = null;
		super.onDestroy();
	}

    /**
     * Tracks the details screen view
     */
    protected void postDetailsEvent() {
        // Track
        if (getNavigation() == null || getContext() == null) {
            // No screen view is logged without a navigation event or while the fragment has no
            // context.
            return;
        }

        ScreenViewTracker.logScreenView(new DetailScreenView(getNavigation()));
    }

	/**
	 * The soft input mode is set on the whole activity window, not only on this fragment's view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // do not resize this view for the keyboard
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        // Inflate the layout for this fragment
		return inflater.inflate(LayoutIds.detailsFragment, container, false);
	}

    @Override
    protected boolean isCollapsible() {
        return false;
    }

    /**
	 * Get the title of this view
	 */
	@Override
	public CharSequence getTitle() {
		// check the title
		CharSequence title = super.getTitle();
        // Falls back to the name of the model resolved from the navigation only when the base
        // title is null; an empty title is kept as it is.
        Nav navEvent = getNavigation();
		if (title == null && navEvent != null) {
			DataObject target = navEvent.resolveModel();
			if (target != null) {
                return target.name();
            }
		}

		return title;
	}

	/**
	 * First handles result codes for request 63 on the main thread. It then always queues
	 * handleImageResult on the serial pool, which acts only on requests 1223 and 13242.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 63: {
            // pick a picture from the gallery
            if (resultCode == 24525) {

                // ensure we can write, else ask users for permission
                if (!storagePermission.allGranted()) {
                    // Request 7 is answered in onRequestPermissionsResult, which opens the picker
                    // with request 1223 once storage access is granted.
                    storagePermission.requestWithMessageRes(StringRes.storagePermissionRationale, this, 7);
                    break;
                }

                // open the photo picker
                ImageUtil.openImagePicker(this, 1223);
            } else if (resultCode == 644) {

                // check for camera access
                if (!cameraPermission.allGranted()) {
                    // Both requests are made: a grant under 8 launches the camera, while 6 only
                    // shows a denial message when storage is refused.
                    cameraPermission.requestWithMessageRes(StringRes.cameraPermissionRationale, this, 8);
                    storagePermission.requestWithMessageRes(StringRes.cameraStoragePermissionRationale, this, 6);
                    break;
                }

                // open camera
                launchCameraCapture();
            } else if (resultCode == 9453 && data != null) {
                String type = data.getType();
                if (type == null) {
                    break;
                }

                try {
                    // An upper-cased type with no matching ShareType constant throws
                    // IllegalArgumentException, which is caught and logged below. Locale.US keeps
                    // the upper-casing independent of the device locale.
                    ShareType shareType = ShareType.valueOf(type.toUpperCase(Locale.US));

                    // Show loading dialog
                    DialogFragment loadingDialog = DialogLauncher.createLoadingDialog();
                    loadingDialog.show(getParentFragmentManager(), "loading_dialog");

                    // share the profile
                    AttendeeService.getInstance().onAuthFlow(getActivity(), shareType, (success) -> {
                        // The callback goes through a static helper that references only the
                        // dialog.
                        dismissAndTrack(loadingDialog, success);
                    });

                } catch (IllegalArgumentException e) {
                    LogUtil.logDebug("DetailsView_Fragment", "onActivityResult: " + e.getMessage());
                }
            } else if (resultCode == 734) {

                // Without a network only a message is shown, and neither the image nor the stored
                // URLs are touched.
                if (ApiSupport.isNetworkAvailable()) {
                    HeaderSectionImpl presenter = detailsController.getPinnedSection();
                    if (presenter != null) {
                        presenter.refreshImage();
                    }

                    // Clear external pictures urls
                    AttendeeService.getInstance().clearProfilePicture((success) -> clearExternalPictureUrls(success));
                } else {
                    Analytics.builder().setMessage(StringRes.networkUnavailable).show();
                }
            }
			break;
		}
		}

        ThreadPools.getSerialPool().executeRunnable(() -> {
            handleImageResult(requestCode, data, resultCode);
        });
	}

    /**
     * A null result counts as failure. The stored external picture URLs are blanked only on
     * success, and the success message is shown on the main thread.
     */
    private static void clearExternalPictureUrls(Boolean success) {
        boolean isSuccess = success != null && success;

        // Clear external pictures urls
        if (isSuccess) {
            PreferenceEditor prefs = SyncPrefs.getExternalPrefs();
            prefs.putString("external_user_picture_url", "");
            prefs.putString("external_user_picture_big_url", "");
        }

        boolean finalSuccess = isSuccess;
        AndroidUtils.runOnMainThread(() -> logEventIfTrue(finalSuccess));
    }

    private static void logEventIfTrue(boolean finalSuccess) {
        if (finalSuccess) {
            Analytics.builder().setMessage(StringRes.profilePictureReset).show();
        }
    }

    /**
     * Runs on the serial pool. For a gallery pick it prefers a file path and otherwise decodes the
     * URI. When there is no path, it saves a temp copy if storage permission is held, or shows the
     * denial message with a single -1 grant result and leaves the path null.
     */
    private void handleImageResult(int requestCode, Intent data, int resultCode) {
        switch (requestCode) {
            // image picked from the gallery
            case 1223:
                if (data == null) {
                    break;
                }

                // get the bitmap
                Uri fileUri = data.getData();
                pendingImagePath = ImageUtil.getGalleryPath(fileUri);
                if (pendingImagePath != null) {
                    pendingBitmap = ImageUtil.decodeFileDefaultSize(new File(pendingImagePath));
                } else {
                    pendingBitmap = ImageUtil.decodeUriDefaultSize(fileUri);

                    // notify the user if we cannot write to external storage
                    if (androidx.core.content.ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != 0) {
                        storagePermission.showDeniedForResults(new int[]{-1}, getActivity());
                    } else {
                        // save to temp
                        pendingImagePath = ImageUtil.saveBitmapToFile(pendingBitmap);
                    }
                }

                // update UI and upload the image
                updateImageAndUpload();

                break;
            // picture taken with the camera
            case 13242:
                // Handled only for an OK result when a camera file was recorded by
                // launchCameraCapture or restored in onCreate.
                if (resultCode == Activity.RESULT_OK && tempImageFile != null) {
                    try {
                        pendingBitmap = ImageUtil.decodeFileDefaultSize(tempImageFile);

                        if (pendingBitmap != null) {
                            // A portrait capture, taller than it is wide, is converted by
                            // toCircleBitmap; landscape and square captures are kept as decoded.
                            if (pendingBitmap.getHeight() > pendingBitmap.getWidth()) {
                                pendingBitmap = ImageUtil.toCircleBitmap(pendingBitmap);
                            }
                        }

                        pendingImagePath = tempImageFile.getPath();
                        updateImageAndUpload();
                    } catch (IllegalArgumentException e) {
                        LogUtil.logDebug("DetailsView_Fragment", e.getMessage());
                    }
                }
                break;
        }
    }
    
    /**
     * Shows the bitmap, blurs it keyed by its path and uploads that path, with deleteTempImage
     * receiving the upload result.
     */
    private void updateImageAndUpload() {
        if (pendingBitmap != null) {
            // show the image locally & perform blur
            showImageOnMain(pendingBitmap);
            
            scheduleBlurTask(pendingImagePath, pendingBitmap);
            
            // upload
            AttendeeService.getInstance().uploadProfilePicture(pendingImagePath, (success) -> deleteTempImage(success));
        }
    }

    /**
     * Does nothing once detached. On success it deletes the camera file so it is not restored from
     * saved state again; on failure or a null result it shows an error dialog on the main thread.
     */
    private void deleteTempImage(Boolean success) {
        if (getActivity() == null) {
            return;
        }

        // If the image is uploaded successfully we no longer need the local image
        if (success != null && success) {
            if (tempImageFile != null) {
                tempImageFile.delete();
                tempImageFile = null;
            }
        } else {
            AndroidUtils.runOnMainThread(() -> showErrorDialog());
        }
    }

    /**
     * A single neutral button closes the dialog; it is built from the current activity.
     */
    private void showErrorDialog() {
        new AlertDialog.Builder(getActivity()).setMessage(StringRes.imageUploadError)
                .setNeutralButton(StringRes.ok, (di, i) -> dismissDialog(di, i)).create().show();
    }

    private static void dismissDialog(DialogInterface di, int i) {
        di.dismiss();
    }

    /**
     * tempImageFile is set before the camera starts, so onSaveInstanceState can keep its path if
     * the activity is recreated during capture. 13242 is the request code handleImageResult
     * matches. When no intent or file could be created, the helper's error message is shown
     * instead.
     */
    private void launchCameraCapture() {
        ImageUtil.CameraIntentResult result = ImageUtil.createCameraIntent(requireContext(), getString(StringRes.cameraCaptureTitle));

        // open camera if we have a temp file
        if (result.intent != null && result.file != null) {
            tempImageFile = result.file;
            startActivityForResult(result.intent, 13242);
        } else {
            Analytics.builder().setMessage(result.errorMessage).show();
        }
    }

    /**
     * A null result counts as failure. The dialog is dismissed either way, and the success message
     * appears only on success.
     */
    private static void dismissAndTrack(DialogFragment fragment, Boolean success) {
        if (success != null && success) {
            Analytics.builder().setMessage(StringRes.shareSuccess).show();
        }

        fragment.dismiss();
    }

    /**
     * Request 8 launches the camera once granted and request 7 opens the picker. Request 6 only
     * reports a storage denial, since the camera path is triggered by request 8.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 8) {
            if (cameraPermission.allResultsGranted(grantResults)) {
                launchCameraCapture();
            } else {
                cameraPermission.showDeniedForResults(grantResults, getActivity());
            }
        } else if (requestCode == 7) {
            if (storagePermission.allResultsGranted(grantResults)) {
                ImageUtil.openImagePicker(this, 1223);
            } else {
                storagePermission.showDeniedForResults(grantResults, getActivity());
            }
        } else if (requestCode == 6 && !storagePermission.allResultsGranted(grantResults)) {
            storagePermission.showDeniedForResults(grantResults, getActivity());
        }
    }

    /**
     * The key must match the one read in onCreate; no key is written when there is no camera file.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (tempImageFile != null) {
            outState.putString("state_temp_image_path", tempImageFile.getPath());
        }
    }

	/**
	 * Resets the action bar of a dual-panel host only when the header mode is active.
	 */
	@Override
	public void onStart() {
		super.onStart();


		if (!shouldShowHeader()) {
			return;
		}

		FragmentActivity activity = getActivity();
		if (activity instanceof DualPanelActivity) {
			((DualPanelActivity) activity).resetActionBar();
		}
	}

	/**
	 * Only tab 0 drives the header, and not while headerExpanded is set. The translation is
	 * -scrollY clamped to [offset, 0], and the container alpha is 1 minus the collapsed fraction.
	 * The title alpha is fraction*5-4, so it appears only in the last fifth. Example: offset -300
	 * and scrollY 270 give translation -270, fraction 0.9, container alpha 0.1 and title alpha
	 * 0.5.
	 */
	@Subscribe
	public void onScrollChanged(ScrollEvent event) {

        if (viewPager.getCurrentItem() != 0 || headerExpanded) {
            return;
        }

        // get the offset
        int offset = getHeaderOffset();

        // calculate the new offset
        int newAnimationOffset = MathUtil.clamp(-event.getScrollY(), offset, 0);
        headerView.setTranslationY(newAnimationOffset);

        // calculate pagerStrip view alpha
        float headerScrollPercentage = MathUtil.clamp(headerView.getTranslationY() / offset, 0, 1);
        headerContainer.setAlpha(1 - headerScrollPercentage);

        // update the action bar
        setTitleAlpha(MathUtil.clamp(headerScrollPercentage * 5 - 4, 0, 1));
	}

    /**
     * Looks the bottom bar up in the current view each time it is called.
     */
    public BottomBarView getBottomBar() {
        return BottomBarLocator.find(getView(), ResourceIds.bottomBar);
    }

    /**
     * Returns a new weak reference on each call.
     */
    @Override
    public WeakReference<Fragment> getFragmentRef() {
        return new WeakReference<>(this);
    }

    /**
     * The header mode needs an attached activity, a non-slave panel and the transparent action bar
     * enabled in config.
     */
    private boolean shouldShowHeader() {
        return getActivity() != null && !isSlave() && AppConfig.isDetailsTransparentActionBarEnabled();
    }

    @Override
    public LinkMode getLinkMode() {
        return LinkMode.SLAVE;
    }

    public void showBottomBar() {
        getBottomBar().setVisibility(View.VISIBLE);
    }

    /**
     * Returns null before the view exists or after it is destroyed.
     */
    @Override
	public IBinder getHostWindowToken() {
		View mainView = getView();
		if (mainView == null) {
			return null;
		}
		return mainView.getWindowToken();
	}

    /**
     * Loader callback. It drops the result if there is no bitmap, the header was collected or the
     * fragment is detached. The immediate flag decides whether the blur runs on the calling thread
     * or on the disk pool.
     */
    private void applyBlurredBackground(final WeakReference<View> weakHeader, final String key,
                                        final String loadedUrl, Bitmap bitmap, final boolean immediate) {
        View header = weakHeader.get();
        if (bitmap == null || header == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        Runnable task = createBlurTask(key, bitmap, Controller.getAppContext());
        if (immediate) {
            task.run();
        } else {
            ThreadPools.getDiskPool().executeRunnable(task);
        }
    }

    /**
     * Static and holding only weak views and the given context, so it can run on a pool after the
     * fragment is gone. Theme values and the blur are resolved on the calling thread, and the view
     * updates are posted to the main thread. A null or recycled blur falls back to the plain
     * header color.
     */
    private static void blurAndApply(Context context, Bitmap bitmap, String key,
                                     WeakReference<View> weakHeader, WeakReference<ImageView> weakHeaderImage) {
        Integer intensity = Theme.DimenBuilder.of(context).setDefaultResource(IntegerRes.detailsBlurIntensity).resolveInteger();

        Integer alphaPercentage = Theme.DimenBuilder.of(context).setDefaultResource(IntegerRes.detailsBlurAlpha).resolveInteger();

        Bitmap blurred = ImageUtil.blurBitmap(context, bitmap, key, intensity);
        Integer color = Theme.ColorBuilder.of(context).setDefaultResource(ColorResIds.detailsHeaderColor).resolveColorOrDefault();

        if (blurred == null || blurred.isRecycled()) {
            AndroidUtils.runOnMainThread(() -> applyBackgroundColor(weakHeader, color));
        } else {
            AndroidUtils.runOnMainThread(() -> applyBlurBackground(weakHeader, weakHeaderImage, color, context, blurred, alphaPercentage));
        }
    }

    /**
     * Skipped when the header was collected or no header color resolved.
     */
    private static void applyBackgroundColor(WeakReference<View> weakHeader, Integer color) {
        View header = weakHeader.get();
        if (header != null && color != null) {
            header.setBackgroundColor(color);
        }
    }

    /**
     * The header color is set under the image, and the resolved alpha value goes straight to
     * BitmapDrawable.setAlpha. The image gets full parent width and keeps its current height, so
     * setting the drawable does not change its height.
     */
    private static void applyBlurBackground(WeakReference<View> weakHeader, WeakReference<ImageView> weakHeaderImage,
                                            Integer color, Context context, Bitmap blurred, Integer alpha) {
        View header = weakHeader.get();
        ImageView headerImage = weakHeaderImage.get();
        if (header == null || headerImage == null) {
            return;
        }

        // Color of background
        if (color != null) {
            header.setBackgroundColor(color);
        }

        BitmapDrawable bg = new BitmapDrawable(context.getResources(), blurred);
        bg.setAlpha(alpha);

        headerImage.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, headerImage.getHeight()));
        headerImage.setImageDrawable(bg);
    }

    /**
     * Holds the fragment weakly. The page count is taken once at construction, so later changes to
     * the sections controller show only after a new adapter is built.
     */
    private static class DetailsPagerAdapter extends PagerAdapter {

        private final WeakReference<DetailsViewFragment> ownerRef;
        int pageCount = 0;

        @Override
        public void destroyItem(ViewGroup container, int position, Object object){
            // Removes the page view that instantiateItem added to the container.
            container.removeView((View) object);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is its view, matching what instantiateItem returns.
            return view == object;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public CharSequence getPageTitle(int pos) {
            // Returns an empty title once the fragment has been collected.
            DetailsViewFragment fragment = ownerRef.get();
            return fragment != null ?
                    fragment.sectionsController.getTitle(pos) : "";
        }

        /**
         * When the fragment has been collected, returns a plain placeholder object and adds no
         * view.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            DetailsViewFragment owner = ownerRef.get();

            if (owner == null) {
                return new Object();
            }

            // Tab 0 starts below the full header, and later tabs start below the collapsed header.
            // Example: headerHeight 600 and offset -306 give 600 for tab 0 and 294 for the others.
            int topOffset = position == 0 ? owner.headerHeight : owner.getHeaderOffset() + owner.headerHeight;
            View v = owner.sectionsController.createSectionView(owner.requireContext(), position, topOffset);

            if (position == 0) {
                // Feeds the new first page's scroll position to onScrollChanged so the header
                // matches a page created with a nonzero scroll.
                owner.onScrollChanged(new ScrollEvent(v.getScrollY()));
            }

            container.addView(v);

            return v;
        }

        @Override
        public void startUpdate(ViewGroup container) {
            super.startUpdate(container);
        }

        /**
         * Falls back to zero pages when the sections controller is already null.
         */
        private DetailsPagerAdapter(DetailsViewFragment ref) {
            // create a new pager adapter
            if (ref.sectionsController != null) {
                pageCount = ref.sectionsController.getCount();
            }
            ownerRef = new WeakReference<>(ref);
        }
    }
}
