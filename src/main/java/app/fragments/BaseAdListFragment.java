package app.fragments;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.config.AppConfig;
import app.config.SemanticsStrings;
import app.events2.Nav;
import app.interfaces.OnCategorySelectedListener;
import lists.ListBuilder;
import app.res.DimenIds;
import app.res.DrawableResIds;
import app.res.IntegerRes;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringRes;
import app.ui.AdBannerController;
import app.ui.adapters.CategoryRowAdapter;
import app.util.FontManager;
import app.util.ImageUtil;
import app.util.MathUtil;
import app.util.ReplaceInfoUtil;
import app.util.SqlCursorLoader;
import app.util.ViewUtil;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Category;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.TopFilter;
import com.selbero.azimov.view.AzimovAdListView;
import com.selbero.azimov.view.FilterTabStrip;

/**
 * Category list inside an ad list view. Subclasses supply the cursor loader, the scope key and the
 * screens opened on selection.
 */
public abstract class BaseAdListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        OnCategorySelectedListener {

    /**
     * Base listview
     */
    private AzimovAdListView adList;

    /**
     * Our category listener
     */
    protected OnCategorySelectedListener categoryListener;

    /**
     * Cursor adapter
     */
    protected CategoryRowAdapter adapter;

    /**
     * Header view
     */
    private View headerView;

    /**
     * Section adapter
     */
    protected ListBuilder sectionsAdapter;

    /**
     * Current section
     */
    protected Category currentSection;

    /**
     * Returns the conbntent drawable
     */
    protected abstract Drawable getEmptyDrawable();

    /**
     * The filter tab strip
     */
    private FilterTabStrip filterStrip;

    /**
     * Item click listener
     */
    protected View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View pView) {
            // Return
            if (categoryListener != null) {
                // Each row's tag must be a Long category id. Any other tag type fails the cast.
                Long id = (Long) pView.getTag();
                // Config decides whether a tapped category opens with all its leaves.
                categoryListener.onCategorySelected(id, AppConfig.isIndexCategoryShowAllInParent());
            }
        }
    };

    /**
     * Current section
     */
    private long selectedId = -1;

    /**
     * Selected tab ID
     */
    private int selectedTab = 0;

    /**
     * Applies the empty text style
     */
    private void applyEmptyTextStyle(TextView v) {
        Context ctx = getAppContext();

        // Style comes from theme key "category_list_all_textStyle". It falls back to
        // defaultTextStyle.
        FontManager.getInstance(ctx).applyStyle(v,
                Theme.getThemeInt(ctx, "category_list_all_textStyle", IntegerRes.defaultTextStyle));
    }

    /**
     * Returns the empty view
     */
    private View buildEmptyView() {
        // Get the empty view
        View ev = LayoutInflater.from(getAppContext()).inflate(
                LayoutIds.emptyView, null, false);

        // Start hidden
        ev.setVisibility(View.GONE);

        // Set the empty title and message and picture
        String title = getEmptyTitle();
        ViewUtil.setTextOrHide((TextView) ev.findViewById(ResourceIds.emptyTitle), title);

        // Get the text view
        String message = getEmptyHint();
        ViewUtil.setTextOrHide((TextView) ev.findViewById(ResourceIds.emptyMessage), message);

        Drawable ico = getEmptyIcon();
        ImageView i = ev.findViewById(ResourceIds.emptyImage);
        // A null icon hides the image view rather than leaving it blank.
        if (ico != null) {
            i.setImageDrawable(ico);
        } else {
            i.setVisibility(View.GONE);
        }

        // Return
        return ev;
    }

    /**
     * Releases the cursor held by the adapter
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the cursor so the adapter stops reading it once the loader resets.
        if (this.adapter != null) {
            this.adapter.swapCursor(null);
        }
    }

    /**
     * Build the category loader depending on the selected filter
     *
     * @return A new cursor loader
     */
    protected abstract SqlCursorLoader createCursorLoader(long topFilter, long customFilter,
            String nameFilter, boolean onlyfavs);

    /**
     * Build the category model depending on the given id
     */
    protected Category createSectionModel(long id) {
        return new Category(getScopeKey(), id);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int pId, Bundle pArgs) {
        switch (pId) {
            case 0:
                final Nav nav = getNavigation();
                // Stays -1 when the navigation has neither a category nor a serial.
                long filter = -1;
                if (nav != null) {
                    String cat = nav.getCategory();
                    // Falls back to the serial when the category is empty.
                    if (TextUtils.isEmpty(cat)) {
                        cat = nav.getSerial();
                    }
                    if (!TextUtils.isEmpty(cat)) {
                        // A non-numeric value leaves the filter at -1.
                        Long tmp = MathUtil.parseLong(cat, null);
                        if (tmp != null) {
                            filter = tmp;
                        }
                    }
                }
                // Create the cursor
                return createCursorLoader(selectedId, filter, null, false);

            default:
                return null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer,
            Bundle pSavedInstanceState) {
        return pInflater.inflate(LayoutIds.fragmentCategoryList, pContainer, false);
    }

    /**
     * Returns the drawable that is displayed in the empty mode
     *
     * @return The Drawable or NULL
     */
    public Drawable getEmptyIcon() {
        return Theme.DrawableBuilder.of(getAppContext())
                .setDefaultResource(DrawableResIds.emptyIcon).build();
    }

    /**
     * Gets the correct hint
     */
    public String getEmptyHint() {
        return getString(StringRes.emptyHint);
    }

    /**
     * Gets the correct title
     */
    public String getEmptyTitle() {
        return getString(StringRes.emptyTitle);
    }

    /**
     * Order matters: the list view is set up first, then the headers, then the category adapter
     * below them, and only then the adapter is bound and the loader started.
     */
    public void loadSection() {
        // Get adapters
        View pView = getView();

        // Create the section adapter that will hold the rows and sub rows.
        this.sectionsAdapter = new ListBuilder();

        // Setup main listview and adapter
        this.setupAdList(pView);

        // Result ID
        long resultId = -1;

        // Is there a current section?
        Nav nav = getNavigation();
        if (nav != null) {
            String cat = nav.getCategory();
            if (TextUtils.isEmpty(cat)) {
                cat = nav.getSerial();
            }
            if (!TextUtils.isEmpty(cat)) {
                // Try to get the filter
                Long tmp = MathUtil.parseLong(cat, null);
                if (tmp != null) {
                    resultId = tmp;
                    this.currentSection = new Category(getScopeKey(), resultId);
                }
            }
        }

        // Check if we should use all
        if (this.currentSection == null) {
            showAllHeader();
            resultId = -1;
        }

        // "Categories" or sub category header
        this.fillSectionAdapter(this.sectionsAdapter, resultId, this.currentSection);

        // If the section is set, setup the correct adapter for that section
        if (resultId != -1) {
            showSectionHeader(this.currentSection);
        }

        // Added after the headers so category rows appear below them.
        addSectionAdapter(this.sectionsAdapter);

        // Initialize the adapter
        this.bindAdapter();

        // Enable top filters?
        if (AppConfig.isTopFilterEnabledFor(getScopeKey()) && !TopFilter.hasNoTopFilters()) {
            this.setupFilterTabs(pView);
        }

        // Initialize the loader
        this.reloadItems();
    }

    /**
     * Adds the section adapter (this is the rows and sub rows we include)
     *
     * @param pSections The section adapter
     */
    protected void addSectionAdapter(ListBuilder pSections) {
        // Adds all remaining categories in one adapter
        this.adapter = new CategoryRowAdapter(getActivity(), null, itemClickListener, getScopeKey());
        pSections.addAdapter(this.adapter);
    }

    /**
     * Bind the adapter to the listview
     */
    private void bindAdapter() {
        // Set the list adapter to our section+list adapter
        this.adList.setAdapter(this.sectionsAdapter);
        this.adList.setEmptyView(buildEmptyView());
    }

    /**
     * Reloads the categories when the filter tab changes
     */
    protected void reloadItems() {
        // Empty state 1 is set while loading. onLoadFinished sets it back to 0.
        this.adList.setEmptyState(1);
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }

    /**
     * Setups all content
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case 0:
                // An empty cursor swaps in an empty ListBuilder, so no header rows remain in the
                // list.
                if (!data.moveToFirst()) {
                    // Set an empty adapter to show empty state
                    this.adList.setAdapter(new ListBuilder());
                } else {
                    // Set the proper adapter again
                    this.adList.setAdapter(this.sectionsAdapter);
                }

                // Swap cursor
                this.adapter.swapCursor(data);

                this.adList.setEmptyState(0);
                break;
        }
    }

    @Override
    public void onCategorySelected(long id, boolean allLeaves) {
        // Create new section model
        Category m = createSectionModel(id);

        // A category with children opens getFavoriteClass, unless all leaves were asked for.
        Class cls = m.hasChildren(getAppContext()) && !allLeaves ? getFavoriteClass()
                : getDefaultClass();

        Nav nav = Nav.forClass(cls);
        // The id travels as text. The "all" header sends -1, which becomes "-1".
        nav.setCategoryValue(id + "");

        if (allLeaves)
            nav.setAllLeaves(true);

        ReplaceInfoUtil.postInfo(nav);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Class opened for a category with children
     */
    protected abstract Class getFavoriteClass();

    /**
     * Class opened for any other category
     */
    protected abstract Class getDefaultClass();

    /**
     * Setup the listview
     */
    private void setupAdList(View pView) {
        if (pView == null) {
            return;
        }

        // Get list
        this.adList = (AzimovAdListView) pView.findViewById(ResourceIds.adList);
        Nav nav = getNavigation();
        if (nav != null) {
            this.adList.setAdTag(AdBannerController.normalizeOrEmpty(nav.getAdPage()));
        }
        this.adList.startAds();
    }

    /**
     * Setup the filter tabs
     */
    protected void setupFilterTabs(View pView) {
        if (pView == null) {
            return;
        }

        this.filterStrip = (FilterTabStrip) pView.findViewById(ResourceIds.filterTabStrip);

        // Show now
        this.filterStrip.setVisibility(View.VISIBLE);

        // Initialize the list, first check if there is a filter selected
        this.selectedTab = 0;

        // Check if there is a filter selected in the navigation
        Nav nav = getNavigation();
        if (nav != null) {
            int tid = nav.getTopFilter();

            // Iterate and find that serial
            long[] vals = TopFilter.getTopFilterSerials(true);
            // With no match the first tab stays selected. If a serial repeats, the last match wins.
            for (int i = 0; i < vals.length; i++) {
                if (vals[i] == tid) {
                    // Update selected
                    this.selectedTab = i;
                }
            }
        }

        this.filterStrip
                .setOnFilterChangeListener(new FilterTabStrip.FilterChangeListener() {
                    @Override
                    public void onFilterChanged(long pFilterId, int pIndex) {
                        // Update section id
                        BaseAdListFragment.this.selectedId = pFilterId;
                        BaseAdListFragment.this.selectedTab = pIndex;

                        // Update header visiblity
                        updateHeaderVisibility();

                        // Reload data
                        BaseAdListFragment.this.reloadItems();
                    }
                });

        // Posted, so the tab is selected only after this setup has returned.
        this.filterStrip.post(new Runnable() {
            @Override
            public void run() {
                BaseAdListFragment.this.filterStrip
                        .setCurrentItem(BaseAdListFragment.this.selectedTab);
            }
        });
    }

    /**
     * Update the header visibility depending on the selected id
     */
    private void updateHeaderVisibility() {
        if (this.headerView != null) {
            // The header shows only while no top filter tab is selected (-1).
            if (this.selectedId == -1) {
                this.adList.addHeader(this.headerView);
            } else {
                this.adList.removeHeader(this.headerView);
            }
        }
    }

    /**
     * Show all header
     */
    protected void showAllHeader() {
        // Config can suppress the "all" row entirely. headerView then stays null, and visibility
        // updates do nothing.
        if (AppConfig.isCategoryListHideAllCell()) {
            return;
        }

        this.headerView = getActivity().getLayoutInflater().inflate(
                LayoutIds.listRow, null, false);

        TextView txt = (TextView) this.headerView
                .findViewById(ResourceIds.rowText);

        // Show the image
        ImageView img = (ImageView) this.headerView
                .findViewById(ResourceIds.rowImage);

        if (AppConfig.isShowCategoryRowThumbnail() && AppConfig.isShowCategoryRowAllThumbnail()) {
            img.setVisibility(View.VISIBLE);
            // Set the default drawable
            img.setImageDrawable(getEmptyDrawable());
        } else {
            img.setVisibility(View.GONE);
        }

        // Set the row height
        this.headerView.findViewById(ResourceIds.rowContainer)
                .getLayoutParams().height = Theme.DimenBuilder
                        .of(Controller.getContext())
                        .setDefaultResource(DimenIds.rowHeight)
                        .resolveFloat().intValue();

        txt.setText(getEmptyMessage());

        applyEmptyTextStyle(txt);

        this.headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pView) {
                if (categoryListener != null) {
                    // -1 with allLeaves false asks for the unfiltered list.
                    categoryListener.onCategorySelected(-1L, false);
                }
            }
        });

        // Make sure the visibility is correct
        updateHeaderVisibility();
    }

    /**
     * Show the current section header
     */
    protected void showSectionHeader(final Category pSection) {
        // Check if we're hiding
        if (AppConfig.isSubCategoryListHideAllCell()) {
            return;
        }

        this.headerView = getActivity().getLayoutInflater()
                .inflate(LayoutIds.listRow, null, false);

        TextView txt = (TextView) this.headerView
                .findViewById(ResourceIds.rowText);

        // Show the image
        ImageView img = (ImageView) this.headerView
                .findViewById(ResourceIds.rowImage);

        if (AppConfig.isShowCategoryRowThumbnail() && AppConfig.isShowCategoryRowAllThumbnail()) {
            img.setVisibility(View.VISIBLE);
            ImageUtil.ImageRequest.createFromString(img, pSection.getPictureUrl())
                    .setPlaceholder(getEmptyDrawable()).load();
        } else {
            img.setVisibility(View.GONE);
        }

        // Set the name and type
        String s = getString(StringRes.allPrefix);

        // Check if we have a name
        String name = pSection.name();
        // Without a name, only the prefix is shown. For example, "All" with "Talks" gives "All
        // Talks".
        if (!TextUtils.isEmpty(name)) {
            // Concat
            s += " " + name;
        }

        txt.setText(s);

        applyEmptyTextStyle(txt);

        this.headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pView) {
                if (categoryListener != null) {
                    // Opens this section with all its leaves.
                    categoryListener.onCategorySelected(pSection.getVersion(), true);
                }
            }
        });

        // Set the right visibility
        updateHeaderVisibility();
    }

    /**
     * Fills the section adapter with correct headers (only if we include
     * categories)
     *
     * @param pSections The section adapter
     */
    protected void fillSectionAdapter(ListBuilder pSections, long pIconId,
            Category pSection) {
        // Check if we should include
        if (!AppConfig.isEnableCategoryListHeaders()) {
            return;
        }

        // Check if no section is selected
        if (pIconId == -1) {
            // "Categories" header
            pSections.addView(ViewUtil.HeaderBuilder.create(getActivity(),
                    SemanticsStrings.detailEventHeaderCategories()).build());
        } else {
            String name = pSection.name();
            if (AppConfig.isSubcategoryListHeadersEnabled()) {
                // Is there a parent?
                long parentRef = Category.getParentRef(getScopeKey(), pIconId);
                String parentName = null;
                // A parent ref of 0 means no parent, so only the section name is shown.
                if (parentRef != 0) {
                    parentName = Category.getName(getScopeKey(), parentRef);
                }
                pSections.addView(ViewUtil.createTitleRow(this.getActivity(), name,
                        parentName));
            } else {
                pSections.addView(ViewUtil.HeaderBuilder.create(getActivity(), name).build());
            }
        }

    }

    /**
     * Returns the scope key for this list
     */
    protected abstract String getScopeKey();

    /**
     * Get the empty message when looking at all
     */
    protected String getEmptyMessage() {
        return SemanticsStrings.categoryAllCellText();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Resume the AD
        if (this.adList != null) {
            // Ads run only between onStart and onStop. adList is null until the view is set up.
            this.adList.startAds();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stop the ad
        if (this.adList != null) {
            this.adList.stopAds();
        }
    }

    @Override
    public void onViewCreated(View itemView, Bundle savedInstanceState) {
        super.onViewCreated(itemView, savedInstanceState);
        // Runs after super so getView() returns this view, which loadSection needs.
        this.loadSection();

        // Try to cast the category listener
        try {
            // The listener is this fragment itself, so selections go to its own
            // onCategorySelected.
            this.categoryListener = this;
        } catch (Exception pException) {
            // The fragment does not implement the category listener
            throw new ClassCastException(getParentFragment().toString()
                    + " must implement OnCategorySelectedListener");
        }
    }

}
