/*
 * Shows a list of action links split into sections, each filled by its own cursor loader. initList
 * reads the navigation arguments, queries the sections, adds an optional header per section and
 * calls addSectionLoader. addSectionLoader appends an adapter to sections and starts a loader
 * whose id is that adapter's index, and onLoadFinished and onLoaderReset use the id to find the
 * adapter again. The layout flags isCompact and isWide come from the link mode and go into every
 * query. Between onStart and onStop the fragment can lock the activity to portrait, and on resume
 * it reports one of two screen-view types.
 */
package app.fragments;

import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.config.AppConfig;
import app.events2.Nav;
import app.screenview.ActionLinksScreenView;
import app.screenview.FeatureTilesScreenView;
import app.screenview.ScreenViewTracker;
import app.social.types.LinkMode;
import app.ui.adapters.ActionLinksAdapter;
import app.util.AndroidUtils;
import app.util.NavigationBundle;
import app.util.ViewUtil;

import com.selbero.azimov.model.ActionLink;
import com.selbero.azimov.model.ResourceUtils;
import com.selbero.azimov.model.Theme;

import java.util.ArrayList;

import lists.ListBuilder;

public class ActionLinksFragment extends EmptyStateFragment {

    /**
     * Callback for a tapped row view; addSectionLoader gives each adapter a lambda of this shape
     * that routes the tap to selectRow.
     */
    public interface OnRowClickListener {
        public void onRowClick(
            View row
        );
    }

    /**
     * Bundle keys that addSectionLoader writes and onCreateLoader reads back, so both sides must
     * use the same constant.
     */
    private final static String ARGS_SECTION_REF = "sectionRef";
    private final static String ARGS_PARENT_REF = "parentRef";
    private final static String ARGS_NAVIGATION_PAGE_REF = "navigationPageRef";

    /* Properties */

    private boolean isCompact;
    /**
     * Both layout flags are recomputed in onViewCreated and setLinkMode and are read by every
     * section, action-type and loader query, so they must be current before initList runs.
     */
    private boolean isWide;
    /**
     * Adapters in loader-id order: an adapter's index in this list is the id of the loader that
     * feeds it.
     */
    protected ArrayList<ActionLinksAdapter> sections = new ArrayList<ActionLinksAdapter>();
    /**
     * Set by initList when any action type equals "row"; postScreenEvent reads it to choose the
     * screen-view type.
     */
    private boolean hasRowSection = false;
    /**
     * Accumulates every value passed to setEmptyVisible.
     */
    private boolean needsRefresh;
    /**
     * True only while this fragment has itself forced portrait, so onStop releases only an
     * orientation it set.
     */
    private boolean restoredOrientation;

    /* Lifecycle */

    @Override
    public void onViewCreated(
        View view,
        Bundle savedInstanceState
    ) {
        super.onViewCreated(view, savedInstanceState);
        // Uses the current link mode; setLinkMode recomputes the same two flags whenever the mode
        // changes.
        isCompact = AndroidUtils.isTabletLayout(getActivity(), getLinkMode());
        isWide = AndroidUtils.isLandscapeMode(getActivity(), getLinkMode());
    }

    /* Behavior */

    @Override
    public void setLinkMode(LinkMode linkMode) {
        super.setLinkMode(linkMode);
        // re-init list
        isCompact = AndroidUtils.isTabletLayout(getActivity(), linkMode);
        isWide = AndroidUtils.isLandscapeMode(getActivity(), linkMode);

        // Before the view exists there is no list to rebuild; onViewCreated later computes the
        // flags from getLinkMode().
        if (getView() != null) {
            initList();
        }
    }

    /* Public API */

    /**
     * Adds an adapter for one section to the given {@link ListBuilder} and
     * starts the loader that fills it.
     */
    protected void addSectionLoader(
        ListBuilder listBuilder,
        String parentRef,
        String navigationPageRef,
        boolean hideCellImage,
        String sectionRef
    ) {
        // create row adapter and add to controller
        ActionLinksAdapter adapter = new ActionLinksAdapter(
            this,
            null,
            hideCellImage,
            row -> selectRow(row));

        // add to list
        listBuilder.addAdapter(adapter);

        // store and init section
        int index = sections.size();
        // The index is read before the add, so with two sections already stored the new adapter
        // lands at 2 and its loader gets id 2. restartLoader replaces any loader already using
        // that id, so a rebuild starts a fresh load.
        sections.add(index, adapter);
        Bundle args = new Bundle();
        args.putString(ARGS_SECTION_REF, sectionRef);
        args.putString(ARGS_PARENT_REF, parentRef);
        args.putString(ARGS_NAVIGATION_PAGE_REF, navigationPageRef);
        LoaderManager.getInstance(this).restartLoader(
            index,
            args,
            this);
    }

    /**
     * Single choice mode means checking the tapped row unchecks whichever row was checked before.
     */
    private void selectRow(View row) {
        // set as choice mode
        getListView().setChoiceMode(getListView().CHOICE_MODE_SINGLE);
        getListView().setItemChecked(getListView().getPositionForView(row), true);
    }

    /**
     * Body left empty, so nothing runs at this step here; adapter, divider and background are set
     * in initList.
     */
    @Override
    protected void setupListView() {

    }

    @Override
    public Loader<Cursor> onCreateLoader(
        final int id,
        final Bundle args
    ) {
        // The refs come from the bundle built in addSectionLoader, while isCompact and isWide are
        // read at creation time rather than from the bundle.
        String sectionRef =
            args.getString(ARGS_SECTION_REF);
        String parentRef =
            args.getString(ARGS_PARENT_REF);
        String navigationRef =
            args.getString(ARGS_NAVIGATION_PAGE_REF);

        return ActionLink.createLoader(
            getAppContext(),
            sectionRef,
            parentRef,
            navigationRef,
            isCompact,
            isWide);
    }

    @Override
    public void onLoadFinished(
        Loader<Cursor> loader,
        Cursor data
    ) {
        // The loader id is the adapter's index in sections, so each cursor reaches the adapter
        // whose loader produced it.
        ActionLinksAdapter adapter = sections.get(loader.getId());
        adapter.swapCursor(data);
        super.onLoadFinished(loader, data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor so it stops reading data the loader is releasing.
        ActionLinksAdapter adapter = sections.get(loader.getId());
        if (adapter != null) {
            adapter.swapCursor(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // log event
        postScreenEvent();
    }

    @SuppressWarnings("PMD.UseLocaleWithCaseConversions")
    @Override
    protected void initList() {
        super.initList();

        // no properties
        Nav nav = NavigationBundle.getNavigation(getArguments());
        // Without navigation arguments no section adapters are added and the list is left as the
        // superclass set it up.
        if (nav == null) {
            return;
        }

        // initialize list builder
        final String parentRef = nav.getParentRef();
        // Concatenation turns the ref into text so it can be compared with "0" below and built
        // into header and background keys.
        final String navigationPageRef = "" + nav.getNavigationPageRef();
        final boolean hideCellImage = nav.isHideCellImage();

        // select only section and header
        Cursor sectionCursor = ActionLink.querySections(
            parentRef,
            navigationPageRef,
            isCompact,
            isWide);
        // An empty section result falls back to one section with ref "0" and no header.
        if (sectionCursor.getCount() > 0) {
            while (sectionCursor.moveToNext()) {
                final String sectionRef = sectionCursor.getString(0);
                final String titleRef = sectionCursor.getString(1);

                // check for default value
                if (!sectionRef.equals("0") && !TextUtils.isEmpty(titleRef)) {
                    // Section "0" is the default and gets no header, and a header also needs a
                    // non-empty title. For page ref "7" the header gets start text "action_links_"
                    // and end text "_7"; for page "0" the end text is empty.
                    loaderAdapter.addView(
                        ViewUtil.HeaderBuilder
                            .create(getAppContext(), titleRef)
                            .setStartText("action_links_")
                            .setEndText(navigationPageRef.equals("0")
                                ? "" : "_" + navigationPageRef)
                            .build());
                }

                // add section loader
                addSectionLoader(
                    loaderAdapter,
                    parentRef,
                    navigationPageRef,
                    hideCellImage,
                    sectionRef);
            }
        } else {
            addSectionLoader(
                loaderAdapter,
                parentRef,
                navigationPageRef,
                hideCellImage,
                "0");
        }
        // The section rows are only needed to start loaders, which run their own queries, so the
        // cursor is closed here.
        sectionCursor.close();

        // check if row section
        Cursor actionTypeCursor =
            ActionLink.queryActionTypes(
                navigationPageRef,
                isCompact,
                isWide);
        if (actionTypeCursor.getCount() > 0) {
            while (actionTypeCursor.moveToNext()) {
                String actionType = actionTypeCursor.getString(0);
                // Compared in lower case, so "Row" or "ROW" also set the flag.
                if (actionType.toLowerCase().equals("row")) {
                    hasRowSection = true;
                }
            }
        }
        actionTypeCursor.close();

        // set adapter
        getListView().setAdapter(loaderAdapter);
        getListView().setDivider(null);

        // set background
        final String bgKey = navigationPageRef.equals("0") ? "action_links_background" :
            "action_links_background_" + navigationPageRef;
        // The key is "action_links_background" for page "0" and "action_links_background_12" for
        // page "12". When no drawable is built the list background is left unchanged and
        // styleListView receives true.
        Drawable background = Theme.DrawableBuilder.of(getAppContext())
            .addKey(bgKey)
            .build();
        final boolean hasBackground = background != null;
        if (hasBackground) {
            ResourceUtils.setBackground(getListView(), background);
        }

        // style list
        ViewUtil.styleListView(getActivity(), getListView(), !hasBackground);
        // Loading is switched on after all loaders have started; their cursors arrive later
        // through onLoadFinished.
        setLoading(true);
    }

    /**
     * Calls with true and then false both pass true, because needsRefresh keeps the true.
     */
    @Override
    protected void setEmptyVisible(boolean visible) {
        // once set, the flag stays set
        super.setEmptyVisible(needsRefresh |= visible);
    }

    protected void postScreenEvent() {
        // Skipped without navigation or when the fragment has no context.
        if (getNavigation() == null || getContext() == null) {
            return;
        }
        if (hasRowSection) {
            ScreenViewTracker.trackScreenView(
                new FeatureTilesScreenView(getNavigation()));
        } else {
            ScreenViewTracker.trackScreenView(
                new ActionLinksScreenView(getNavigation()));
        }
    }

    /**
     * Reads a config flag only; the device itself is not inspected.
     */
    private Boolean isPhoneDevice() {
        return AppConfig.isLockActionLinkPortrait();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isPhoneDevice()) {
            // lock device into portrait
            if (getActivity().getRequestedOrientation() !=
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                // Recorded so onStop undoes only a change this fragment made.
                restoredOrientation = true;
                getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (isPhoneDevice()) {
            // unlock orientation
            if (getActivity().getRequestedOrientation() ==
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                // Orientation goes back to sensor-driven, not to whatever was requested before
                // onStart.
                if (restoredOrientation) {
                    restoredOrientation = false;
                    getActivity().setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }
        }
    }
}
