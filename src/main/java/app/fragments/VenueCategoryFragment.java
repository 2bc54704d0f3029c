/*
 * Lists venue categories in an ad-capable list fragment, giving the base class its cursor loader,
 * empty-state placeholder, favorite and default classes and scope key. It adds a venue-map action
 * to the options menu that posts a navigation to "/map". It also records a screen view each time
 * it resumes.
 */
package app.fragments;

import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;

import app.config.AppConfig;
import app.config.SemanticsStrings;
import app.events2.Nav;
import app.res.ColorResIds;
import app.res.DrawableResIds;
import app.screenview.ScreenViewTracker;
import app.screenview.VenueCategoryScreenView;
import app.util.ReplaceInfoUtil;
import app.util.SqlCursorLoader;
import app.util.ViewUtil;

import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.VenueCategory;

public class VenueCategoryFragment
        extends BaseAdListFragment {

    @Override
    protected Class<?> getFavoriteClass() {
        return getClass();
    }

    @Override
    protected SqlCursorLoader createCursorLoader(
            long parentId,
            long categoryId,
            String parentSortKey,
            boolean onlyInteracted) {
        // parentId is not passed on; the loader is keyed by the category id, the parent's sort key
        // and the interacted-only flag.
        return VenueCategory.createLoader(
                getActivity(),
                categoryId,
                parentSortKey,
                onlyInteracted);
    }

    @Override
    protected Drawable getEmptyDrawable() {
        return ViewUtil.getPlaceholder(getSafeContext(), ViewUtil.PlaceholderType.VENUE);
    }

    @Override
    protected Class<?> getDefaultClass() {
        return FavoritesFragment.class;
    }

    @Override
    protected String getScopeKey() {
        return "venue_category";
    }

    private static boolean openVenueMap(
            MenuItem menuItem) {
        // Navigation works by posting a Nav for "/map". Returning false leaves the click
        // unconsumed, so the menu system may go on with its own handling.
        ReplaceInfoUtil.postInfo(
                new Nav("/map"));
        return false;
    }

    protected void addMapMenuItem(
            Menu menu) {
        Drawable icon = ContextCompat.getDrawable(
                getContext(),
                DrawableResIds.venueMapIcon);
        Theme.applyTint(getSafeContext(), icon, ColorResIds.iconTint);
        MenuItem item = menu.add(SemanticsStrings.actionbarVenueMapText());
        item.setIcon(icon);
        item.setOnMenuItemClickListener(VenueCategoryFragment::openVenueMap);
        // Config decides whether the item's text appears next to its icon; either way the item is
        // always placed in the action bar.
        if (AppConfig.isActionbarShowVenueMapText()) {
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        } else {
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    @Override
    public void onCreateOptionsMenu(
            Menu menu,
            MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        addMapMenuItem(menu);
    }

    @Override
    public void onResume() {
        super.onResume();

        postVenueSelected();
    }

    protected void postVenueSelected() {
        // A screen view is tracked only when a navigation exists and the fragment still has a
        // context.
        if (getNavigation() != null) {
            if (getContext() != null) {
                ScreenViewTracker.trackScreenView(
                        new VenueCategoryScreenView(getNavigation()));
            }
        }
    }
}
