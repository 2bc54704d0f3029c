package app.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import bus.EventBus;
import app.events2.Nav;
import app.config.AppConfig;
import app.res.StringRes;
import app.screenview.EntityListScreenView;
import app.screenview.ScreenViewTracker;
import app.social.types.LinkMode;
import app.ui.adapters.IndexWithSubtitlesAdapter;
import app.ui.adapters.StaticViewAdapter;
import app.util.AndroidUtils;
import app.util.LogUtil;
import app.util.ReplaceInfoUtil;
import app.util.ViewUtil;

import com.selbero.azimov.model.EventType;
import com.selbero.azimov.model.EventTypeCategory;

/**
 * Fragment listing the event types of a category.
 *
 */
public class IndexListFragment extends CursorListFragment {

    /**
     * serial of the category, if any.
     */
    protected long categorySerial = -1L;

    /**
     * the top filter id.
     */
    protected long categoryId = -1L;

    /**
     * category name, if any.
     */
    protected String categoryName;

    /**
     * the static view adapter used for loading behavior.
     */
    private StaticViewAdapter loadingDialog;

    /**
     * if true includes all leaves.
     */
    private boolean showAll;

    /**
     * loads the category name for the list.
     */
    private void loadCategoryName() {
        categoryName = EventTypeCategory.getCategoryName(
                categorySerial);
        // A null or empty name falls back to the default category name.
        if (categoryName == null || categoryName.length() == 0) {
            categoryName = getString(StringRes.defaultCategoryName);
        }
    }

    /**
     * Constructor
     */
    public IndexListFragment() {
        super();
        showAll = false;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only loader id 0 is served; every other id returns null.
        if (id == 0) {
            return EventType.createEventLoader(getActivity(),
                    categorySerial,
                    categoryId, showAll,
                    "sort_order",
                    "name_index",
                    "name_last COLLATE NOCASE",
                    "name COLLATE NOCASE");
        }
        return null;
    }

    @Override
    public void initList() {
        super.initList();

        // show the category description, if any
        if (AppConfig.showCategoryDescription() && categorySerial != -1L) {
            final EventTypeCategory stg
                    = new EventTypeCategory((int) categorySerial);
            final String tx =
                    stg.getFieldValue(AppConfig.categoryDescriptionField());
            if (!TextUtils.isEmpty(tx)) {
                final View v = ViewUtil.inflateExpandableText(getActivity(),
                        tx, AppConfig.categoryDescriptionStyle());
                int pad = AndroidUtils.dipToPixels(10);
                v.setPadding(pad, pad, pad, pad);
                loaderAdapter.addView(v);
            }
        }

        // load the category name, if any
        loadCategoryName();

        // show the header row on this list
        showHeaderAd();

        // set the adapter
        cursorAdapter = new IndexWithSubtitlesAdapter(getActivity(),
                (view) -> onItemClicked(view));

        // add the adapter to the manager
        loaderAdapter.addAdapter(cursorAdapter);

        // add the loading dialog
        loadingDialog = new StaticViewAdapter(getSafeContext());
        loadingDialog.addView(ViewUtil.RowBuilder.create(
                getSafeContext(),
                getString(StringRes.loading) + "...").build());
        loaderAdapter.addAdapter(loadingDialog);

        // restart the  loader
        restartLoader();
    }

    /**
     * restart the loader
     */
    private void restartLoader() {
        // Id 0 matches the only id onCreateLoader answers.
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader,
            final Cursor data) {
        //clean up loading dialog
        if (loadingDialog != null) {
            // The loading row is cleared once any result arrives.
            loadingDialog.disableItems();
        }
        super.onLoadFinished(loader, data);
    }

    /**
     * Handle item click
     *
     * @param view Clicked view
     */
    private void onItemClicked(
            final View view) {
        final long serial = (Long) view.getTag();
        // Serials of zero or less are ignored, so such rows do nothing on click.
        if (serial > 0) {
            // remember the clicked position
            selectedPosition = getListView().getPositionForView(view);
            //remove the selection offset
            selectedPosition -= getListView().getHeaderViewsCount();

            // pass on the selected event type
            ReplaceInfoUtil.refreshModel(
                    new EventType(serial));
        }
    }

    /**
     * show the header row
     */
    protected void showHeaderAd() {
        if (!AppConfig.showListHeader()) {
            // Headers are disabled.
            return;
        }

        if (AppConfig.useTitleRowHeader()) {
            // Show the title row with the parent category.
            long parentSerial = EventTypeCategory.getParentRef(
                    categorySerial);
            String parentName;
            // A parent ref of 0 means no parent, so no breadcrumb is shown.
            if (parentSerial != 0L) {
                parentName = EventTypeCategory.getCategoryName(parentSerial);
            } else {
                parentName = null;
            }

            // Add the title row with breadcrumbs to the top of the list.
            loaderAdapter.addView(ViewUtil.createTitleRow(
                    getActivity(), categoryName, parentName));
        } else {
            // Add the simple header row.
            loaderAdapter.addView(
                    ViewUtil.HeaderBuilder.create(
                            getActivity(), categoryName
                    ).build()
            );
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        // get navigation event
        final Nav navEvent =
                getNavigation();
        if (null != navEvent) {
            categoryId = navEvent.getTopFilter();
            // If parsing fails, the error is logged and categorySerial stays -1.
            try {
                final String h = navEvent.getCategory();
                if (!TextUtils.isEmpty(h)) {
                    categorySerial = Long.parseLong(h);
                }
            } catch (NumberFormatException ex) {
                LogUtil.logTraceOrError("IndexList_Fragment",
                        "invalid category serial", ex);
            }
            showAll = navEvent.isAllLeaves();
        }

        // continue the activity create
        super.onActivityCreated(savedInstanceState);

        // register with the event bus
        EventBus.register(this);
    }

    @Override
    public void onDestroyView() {
        // unregister from the event bus
        EventBus.unregister(this);

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A screen view is tracked on every resume; it is skipped when there is no screen id or
        // context.
        postViewEvent();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // call super
        super.onViewCreated(view, savedInstanceState);
    }

    protected void postViewEvent() {

        if (getNavigation() == null || getContext() == null) {
            return;
        }
        ScreenViewTracker.trackScreenView(new EntityListScreenView(getNavigation()));
    }

    @Override
    public LinkMode getLinkMode() {
        // we are in the master scope
        return LinkMode.MASTER;
    }
}
