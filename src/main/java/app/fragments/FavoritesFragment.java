/*
 * Shows the venues of one category as a cursor-backed list with a header row and a map button in
 * the action bar. onActivityCreated reads the category id from the navigation before calling
 * super; initList then adds the header, registers a VenueListAdapter and starts loader 0, whose
 * cursor comes from Venue.buildVenueCursor. onLoadFinished swaps the cursor into the adapter and
 * updates the loading state. Tapping a row opens the venue whose id is stored in the row view's
 * tag.
 */
package app.fragments;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;

import androidx.loader.content.Loader;

import app.config.AppConfig;
import app.config.SemanticsStrings;
import app.events2.Nav;
import app.res.ColorResIds;
import app.res.DrawableResIds;
import app.res.StringRes;
import app.screenview.UserFavoritesScreenView;
import app.screenview.ScreenViewTracker;
import app.social.types.LinkMode;
import app.ui.adapters.VenueListAdapter;
import app.util.ReplaceInfoUtil;
import app.util.SqlCursorLoader;
import app.util.ViewUtil;

import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.model.VenueCategory;

public class FavoritesFragment extends CursorListFragment {

  /**
   * Category whose venues are listed; -1 means none was given, so the default title is used.
   */
  private long parentId = -1;
  private VenueListAdapter adapter;

  // ----------------------------------------------
  protected void showMessage() {
    String message = null;
    // The header text is the default list title for -1, otherwise the category's name; when that
    // yields null no header is added.
    if (parentId == -1) {
      message = getString(StringRes.default_list_title);
    } else {
      message = VenueCategory.getName(getAppContext(), parentId);
    }

    if (message != null) {
      if(AppConfig.isSubcategoryListHeadersEnabled()) {
        // With subcategory headers on, lookupRowId gives a second id; when it is not 0 its name is
        // passed as the third argument of createTitleRow, otherwise null.
        long parentParentId = VenueCategory.lookupRowId(parentId);
        String categoryImageUrl = null;
        if(parentParentId != 0){
          categoryImageUrl  = VenueCategory.getName(getAppContext(), parentParentId);
        }
        loaderAdapter.addView(ViewUtil.createTitleRow(getActivity(), message, categoryImageUrl));
      }else {
        loaderAdapter.addView(ViewUtil.HeaderBuilder.create(getActivity(), message).build());
      }
    }
  }

  // ----------------------------------------------
  private void onItemClicked(View view) {
    // The row view's tag must hold a Long, since a missing tag fails on unboxing. Ids of 0 or
    // below are ignored.
    long eventId = (Long) view.getTag();
    if (eventId > 0) {
      // The stored position excludes header views so it matches the adapter index;
      // onSaveInstanceState saves it.
      selectedPosition = getListView().getPositionForView(view);
      selectedPosition -= getListView().getHeaderViewsCount();
      openEvent(eventId);
    }
  }

  // ----------------------------------------------
  protected SqlCursorLoader queryFavorites() {
    return Venue.buildVenueCursor(getActivity(), parentId);
  }

  // ----------------------------------------------
  @Override
  public void initList() {
    // The loader starts last, after setupAdapter, because onLoadFinished writes into adapter.
    super.initList();
    showMessage();
    setupAdapter();
    setLoading(false);
    initLoader();
  }

  // ----------------------------------------------
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    Nav info = getNavigation();
    if(info != null){
      String infoCategory = info.getCategory();
      if(!TextUtils.isEmpty(infoCategory)){
        // Parsed before super.onActivityCreated so parentId is already set when super runs; a
        // non-numeric category throws NumberFormatException.
        this.parentId = Long.parseLong(infoCategory);
      }
    }
    super.onActivityCreated(savedInstanceState);
  }

  protected void addMapMenuItem(Menu menu) {
    Drawable icon = ContextCompat.getDrawable(getContext(), DrawableResIds.ic_map);
    Theme.applyTint(getAppContext(), icon, ColorResIds.actionbar_icon_color);
    MenuItem item = menu.add(SemanticsStrings.actionbarVenueMapText())
      .setIcon(icon)
      .setOnMenuItemClickListener(this::onMapItemClicked);
    // The label appears beside the icon only when the config asks for it; the item always sits in
    // the action bar.
    if (AppConfig.isActionbarShowVenueMapText()) {
      item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    } else {
      item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }
  }

  private boolean onMapItemClicked(MenuItem item) {
    openMap();
    // Returning false leaves the click unconsumed, so normal menu handling continues.
    return false;
  }

  // ----------------------------------------------
  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    // Needed for onCreateOptionsMenu, which adds the map item, to be called.
    setHasOptionsMenu(true);
  }

  // ----------------------------------------------
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    addMapMenuItem(menu);
  }

  // ----------------------------------------------
  protected void setupAdapter() {
    adapter = new VenueListAdapter(FavoritesFragment.this, this::onItemClicked);
    loaderAdapter.addAdapter(adapter);
  }

  // ----------------------------------------------
  protected void initLoader() {
    LoaderManager.getInstance(this).initLoader(0, null, this);
  }

  // ----------------------------------------------
  @Override
  public void onResume() {
    super.onResume();
    // post screen view event
    postFavoritesEvent();
  }

  // ----------------------------------------------
  @Override
  public void onSaveInstanceState(Bundle state) {
    super.onSaveInstanceState(state);
    state.putInt("position", selectedPosition);
  }

  // ----------------------------------------------
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }

  // ----------------------------------------------
  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    Loader<Cursor> loader = null;
    // Only loader id 0 is handled; any other id returns null.
    if (id == 0) {
      loader = queryFavorites();
    }
    return loader;
  }

  // ----------------------------------------------
  @Override
  public void onLoadFinished(Loader<Cursor> loader,
                             Cursor data) {
    adapter.swapCursor(data);
    // setLoading is used while resumed and setLoadingState otherwise, both with true, before the
    // base class handles the result.
    if (isResumed()) {
      setLoading(true);
    } else {
      setLoadingState(true);
    }
    super.onLoadFinished(loader, data);
  }

  // ----------------------------------------------
  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    // Drops the cursor; adapter can still be null if the reset comes before setupAdapter.
    if (adapter != null) {
      adapter.swapCursor(null);
    }
  }

  // ----------------------------------------------
  protected void openMap() {
    ReplaceInfoUtil.postInfo(new Nav("/map"));
  }

  // ----------------------------------------------
  protected void openEvent(long rowId) {
    // A Venue built from only the row id is handed to refreshModel to open it.
    Venue event = new Venue(rowId);
    ReplaceInfoUtil.refreshModel(event);
  }

  // ----------------------------------------------
  protected void postFavoritesEvent(){
    if (getNavigation() != null && getContext()!= null) {
      UserFavoritesScreenView screenView = new UserFavoritesScreenView(getNavigation());
      ScreenViewTracker.trackScreenView(screenView);
    }
  }

  // ----------------------------------------------
  @Override
  public LinkMode getLinkMode() {
    // Fixed at MASTER for this list.
    return LinkMode.MASTER;
  }
}
