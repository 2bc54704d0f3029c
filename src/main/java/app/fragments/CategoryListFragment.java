/*
 * Shows attendees either as a list of categories or as the attendees of one category, and feeds
 * both kinds of row into the inherited loaderAdapter. categorySerial holds -1 while no category is
 * chosen. restartLoader reads it to pick loader 0 for categories or loader 1 for attendees, and
 * onLoadFinished puts the result into the matching adapter and clears the other one. When the
 * attendee is not logged in, has no active session or has the list turned off, initList shows the
 * empty state, and its title, icon and action depend on AttendeeService. The chosen category is
 * kept in the saved instance state. A back press drops it again when the navigation did not name
 * one.
 */
package app.fragments;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.squareup.otto.Subscribe;
import app.config.AppConfig;
import app.config.SemanticsStrings;
import app.data2.AttendeeFavorites;
import app.events2.FavoriteChangeEvent;
import app.events2.Nav;
import app.res.DrawableResIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringRes;
import app.screenview.AttendeeListScreenView;
import app.screenview.ScreenViewTracker;
import app.ui.adapters.AttendeeCursorAdapter;
import app.ui.adapters.ImageRowAdapter;
import app.util.AndroidUtils;
import app.util.MathUtil;
import app.util.ReplaceInfoUtil;

import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.AttendeeCategory;
import com.selbero.azimov.services.AttendeeService;
import com.selbero.azimov.services.FeatureRestrictions;
import com.selbero.azimov.services.FeatureRestrictions.RestrictedFeature;

public class CategoryListFragment extends EmptyStateFragment {

  /**
   * Holds attendee rows from loader 1, while secondaryAdapter holds category rows from loader 0;
   * only one of the two has a cursor at a time.
   */
  private AttendeeCursorAdapter primaryAdapter;
  private ImageRowAdapter secondaryAdapter;
  /**
   * A value of -1 means no category is chosen. It is set from the navigation, from a tapped
   * category row or from the saved instance state.
   */
  private long categorySerial = -1L;

  private TextView headerView;

  /**
   * Makes sure the favorites header is added only once per list view; onDestroyView clears it so
   * the next view gets its own header.
   */
  private boolean headerAdded;

  private static void openItem(View v) {
    // The row tag must be a Long serial. Only a positive serial opens the attendee, so a tag of 0
    // or a negative value is ignored.
    long serial = (Long) v.getTag();
    if (serial > 0) {
      ReplaceInfoUtil.refreshModel(new Attendee(serial));
    }
  }

  private static void openSettings(View v) {
    ReplaceInfoUtil.postInfo(new Nav("/settings"));
  }

  private static void openUrl(String url, View view) {
    ReplaceInfoUtil.postInfo(new Nav(Uri.parse(url)));
  }

  /**
   * Stores the tapped category and rebuilds the list, so restartLoader now picks loader 1. A
   * category named by the navigation still overrides it inside initList.
   */
  private void selectCategory(View v) {
    long serial = (Long) v.getTag();
    if (serial > 0) {
      categorySerial = serial;
      initList();
    }
  }

  /**
   * The empty view is rebuilt first so its title and action follow the new login or profile state.
   * The list is rebuilt even when the fragment has no view.
   */
  private void refreshList() {
    View emptyView = getView();
    if (emptyView != null) {
      initEmptyView(emptyView);
    }
    initList();
  }

  /**
   * Does nothing until addHeader has inflated the header; afterwards it shows the current number
   * of favorites.
   */
  private void updateFavoritesCount() {
    if (headerView != null) {
      headerView.setText(
          String.valueOf(
              new AttendeeFavorites().countFavorites()));
    }
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    // Loader ids are the same as in restartLoader: 0 for categories, 1 for attendees.
    switch (loader.getId()) {
      case 0:
        if (secondaryAdapter != null) {
          secondaryAdapter.swapCursor(null);
          loaderAdapter.notifyDataSetChanged();
        }
        break;

      case 1:
        if (primaryAdapter != null) {
          primaryAdapter.swapCursor(null);
          loaderAdapter.notifyDataSetChanged();
        }
        break;
    }
  }

  protected void restartLoader() {
    // For example, with no category chosen and several categories, loader 0 lists the categories.
    // With only one category, loader 1 runs straight away with categorySerial still -1.
    if (categorySerial == -1L && AttendeeCategory.hasMultipleCategories(getSafeContext())) {
      // load categories
      LoaderManager.getInstance(this).restartLoader(
          0 /* id */,
          null /* bundle */,
          this /* callback */);
    } else {
      // load attendees
      LoaderManager.getInstance(this).restartLoader(
          1 /* id */,
          null /* bundle */,
          this /* callback */);
    }
  }

  /**
   * Called from onResume. The list is reloaded only while the empty view is showing, but the
   * screen view is tracked on every resume that has navigation and a context.
   */
  protected void refreshIfVisible() {
    FrameLayout emptyView = getEmptyView();
    if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
      refreshList();
    }

    if (getNavigation() != null && getContext() != null) {
      ScreenViewTracker.trackScreenView(new AttendeeListScreenView(getNavigation()));
    }
  }

  private long readCategorySerial() {
    final Nav nav = getNavigation();
    if (nav != null) {
      // Returns -1 when there is no navigation or its category does not parse to a number.
      final Long category = MathUtil.parseLong(nav.getCategory(), null);
      if (category != null) {
        return category;
      }
    }
    return -1L;
  }

  @Override
  public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
    Nav nav = getNavigation();
    // A top filter of -1 or missing means no selection. Otherwise the number itself is the
    // selection string, so a filter of 3 becomes "3".
    int filter = -1;

    if (nav != null) {
      filter = nav.getTopFilter();
    }
    String sqlSelection = null;
    if (filter > -1) {
      sqlSelection = Integer.toString(filter);
    }

    switch (arg0) {
      case 0:
        return AttendeeCategory.queryCategories(getActivity(), sqlSelection);

      case 1:
        return Attendee.getAttendeesByCategory(getActivity(), categorySerial, sqlSelection);
    }

    return null;
  }

  @Override
  protected void initList() {
    super.initList();

    AttendeeService attendeeService = AttendeeService.getInstance();
    // All three conditions must hold before anything is loaded; failing any one shows the empty
    // state instead.
    if (!attendeeService.isAuthenticated()
        || !attendeeService.isAttendeeListEnabled()
        || !attendeeService.hasActiveSession()) {
      showEmpty();
    } else  {
      // A category given by the navigation wins over one that was tapped or restored.
      long serial = readCategorySerial();
      if (serial != -1L) {
        categorySerial = serial;
      }
      // Both adapters are created and added before restartLoader, because onLoadFinished uses them
      // without null checks.
      setupAdapter();
      setupCategoryAdapter();
      restartLoader();
      addHeader();
    }
  }

  private void setupAdapter() {
    ListView listView = getListView();
    primaryAdapter = new AttendeeCursorAdapter(
        getActivity(), v -> openItem(v));

    if (categorySerial != -1L) {
      String categoryName = new AttendeeCategory(categorySerial).name();

      // Fast scroll is turned off only for a category whose name has zero or one character. For
      // example "A" turns it off, while "Speakers" or a null name leaves it on.
      if (categoryName != null && categoryName.length() <= 1) {
        listView.setFastScrollEnabled(false);
      } else {
        listView.setFastScrollEnabled(true);
      }
    } else {
      listView.setFastScrollEnabled(true);
    }

    loaderAdapter.addAdapter(primaryAdapter);
  }

  private void setupCategoryAdapter() {
    secondaryAdapter = new ImageRowAdapter(
        getActivity(), v -> selectCategory(v));
    loaderAdapter.addAdapter(secondaryAdapter);
  }

  private void addHeader() {
    final String deepLink = AppConfig.favoritesAttendeesDeepLink();
    // The header appears only when a favorites deep link is configured.
    if (!headerAdded && AndroidUtils.hasText(deepLink)) {
      headerAdded = true;

      LayoutInflater inflater = LayoutInflater.from(requireContext());
      final View content = inflater.inflate(LayoutIds.favoritesHeader, null);
      final TextView title = content.findViewById(ResourceIds.headerTitle);
      title.setText(SemanticsStrings.attendeeDeepLinkTitle());
      headerView = content.findViewById(ResourceIds.headerCount);
      updateFavoritesCount();
      getListView().addHeaderView(content);

      // Tapping the header navigates to the deep link as a URI.
      content.setOnClickListener(c -> openUrl(deepLink, c));
    }

  }

  @Override
  protected View.OnClickListener getEmptyAction() {
    AttendeeService attendeeService = AttendeeService.getInstance();
    if (!attendeeService.isAuthenticated()) {
      // Checks run in order: not logged in leads to login, then a pending confirmation leads to
      // prepareLogin, then a disabled list leads to settings. Keep this order in step with
      // getEmptyActionLabel and hasEmptyAction.
      return this::onLoginClick;
    }

    if (attendeeService.requiresConfirmation()) {
      return this::onLoginRequested;
    } else if (!attendeeService.isAttendeeListEnabled()) {
      return CategoryListFragment::openSettings;
    }

    return super.getEmptyAction();
  }

  @Override
  protected String getEmptyActionLabel() {
    AttendeeService attendeeService = AttendeeService.getInstance();
    if (!attendeeService.isAuthenticated()) {
      return getString(StringRes.loginAction);
    } else if (attendeeService.requiresConfirmation()) {
      return getString(StringRes.confirmAction);
    } else if (!attendeeService.isAttendeeListEnabled()) {
      return getString(StringRes.settingsAction);
    }

    return super.getEmptyActionLabel();
  }

  @Override
  public Drawable getEmptyIcon() {
    AttendeeService attendeeService = AttendeeService.getInstance();
    // The picture shows only for a logged-out attendee or a disabled list; every other state has
    // no icon.
    if (!attendeeService.isAuthenticated() || !attendeeService.isAttendeeListEnabled()) {
      return ContextCompat.getDrawable(
          requireContext(), DrawableResIds.emptyPicture);
    }
    return null;
  }

  @Override
  protected boolean hasEmptyAction() {
    AttendeeService attendeeService = AttendeeService.getInstance();
    return !attendeeService.isAuthenticated() || attendeeService.requiresConfirmation() || !attendeeService.isAttendeeListEnabled();
  }

  @Override
  public String getEmptyTitle() {
    AttendeeService attendeeService = AttendeeService.getInstance();
    // Checked in order, the first matching state wins. A logged-in attendee without an active
    // session gets no title, and the fallback title depends on whether a category is chosen.
    if (!attendeeService.isAuthenticated()) {
      return SemanticsStrings.attendeeLoginButtonTitle();
    } else if (attendeeService.requiresConfirmation()) {
      return SemanticsStrings.attendeeListNoBadge();
    } else if (!FeatureRestrictions.getInstance().isFeatureEnabled(RestrictedFeature.attendee_list)) {
      return SemanticsStrings.noPermissionAttendeeList();
    } else if (!attendeeService.isAttendeeListEnabled()){
      return SemanticsStrings.attendeesPermissionViewSubtitle();
    } else if (!attendeeService.hasActiveSession()){
      return null;
    }


    return getString(categorySerial == -1L ? StringRes.attendeesEmptyTitle : StringRes.categoryAttendeesEmptyTitle);
  }

  @Override
  public String getEmptyMessage() {
    AttendeeService attendeeService = AttendeeService.getInstance();
    // Every blocking state shows the no-results text. Only a missing active session, with all
    // other checks passing, gives no message.
    if (!attendeeService.isAuthenticated() || attendeeService.requiresConfirmation()
        || !FeatureRestrictions.getInstance().isFeatureEnabled(RestrictedFeature.attendee_list)
        || !attendeeService.isAttendeeListEnabled()) {
      return SemanticsStrings.emptyViewNoResultsTitle();
    }
    if (!attendeeService.hasActiveSession()){
      return null;
    }

    return SemanticsStrings.emptyViewNoResultsTitle();
  }

  @Override
  public boolean handleBackPressed() {
    // A category that was tapped, not given by the navigation, is cleared on back. The categories
    // then reload and the back press is consumed. If the navigation names the category, the parent
    // class handles back.
    if (categorySerial > -1L) {
      // if root navigation does not contain a category unset category serial
      if (readCategorySerial() == -1L) {
        categorySerial = -1L;
        restartLoader();
        return true;
      }
    }
    return super.handleBackPressed();
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor result) {
    // Loader 0 fills the category rows and empties the attendee rows, and loader 1 does the
    // opposite, so only one list is visible.
    switch (loader.getId()) {
      case 0:
        secondaryAdapter.swapCursor(result);
        primaryAdapter.swapCursor(null);
        loaderAdapter.notifyDataSetChanged();
        break;

      case 1:
        primaryAdapter.swapCursor(result);
        secondaryAdapter.swapCursor(null);
        loaderAdapter.notifyDataSetChanged();
    }
    setLoading(true);
    super.onLoadFinished(loader, result);
  }

  @Override
  protected boolean usesEventBus() {
    return true;
  }

  @Subscribe
  public void onAttendeeLogin(AttendeeService.LoginEvent event) {
    // A login or a ready profile can change every empty-state check, so the empty view and the
    // list are rebuilt.
    refreshList();
  }

  @Subscribe
  public void onAttendeeDbReady(AttendeeService.ProfileEvent event) {
    refreshList();
  }

  @Override
  public void onDestroyView() {
    // The next view has a new list view, so the header must be added again, and the old count view
    // must not be updated.
    headerAdded = false;
    headerView = null;
    super.onDestroyView();
  }

  @Subscribe
  public void onFavoriteChange(final FavoriteChangeEvent event) {
    updateFavoritesCount();
  }

  @Override
  public void onResume() {
    super.onResume();
    refreshIfVisible();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saved so the chosen category survives recreation; onViewCreated reads it back before the
    // parent class sets up the view.
    outState.putLong(SAVE_CATEGORY_SERIAL, categorySerial);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      categorySerial = savedInstanceState.getLong(SAVE_CATEGORY_SERIAL, -1L);
    }
    super.onViewCreated(view, savedInstanceState);
  }

  private void onLoginClick(View v) {
    AttendeeService.getInstance().requireLogin(getActivity(), null);
  }

  private void onLoginRequested(View v) {
    AttendeeService.getInstance().prepareLogin(getActivity(), b -> onLoginResult(b));
  }

  private void onLoginResult(Boolean b) {
    // The list is reloaded only when the result is TRUE; false or null leaves it unchanged.
    if (b != null && b) {
      initList();
    }
  }

  private static final String SAVE_CATEGORY_SERIAL = "SAVE_CATEGORY_SERIAL";
}
