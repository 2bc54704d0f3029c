/*
 * Base for list screens backed by one cursor adapter: each finished load goes into cursorAdapter
 * and a reset empties it. The title comes from the navigation, and back presses are left to the
 * host.
 */
package app.fragments;

import android.database.Cursor;
import android.widget.ListView;

import androidx.loader.content.Loader;

import app.social.types.LinkMode;
import app.events2.Nav;
import app.ui.adapters.BaseRowAdapter;

public abstract class CursorListFragment extends EmptyStateFragment {

  protected BaseRowAdapter cursorAdapter;

  protected int selectedPosition = ListView.INVALID_POSITION;

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    // A reset while the activity is missing or finishing leaves the adapter alone.
    if (getActivity() == null || getActivity().isFinishing())
      return;

    if (cursorAdapter != null) {
      cursorAdapter.swapCursor(null);
    }
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    if (cursorAdapter != null) {
      cursorAdapter.swapCursor(data);
    }

    // A resumed fragment uses setLoading(true); otherwise setLoadingState(true) is called instead.
    if (isResumed()) {
      setLoading(true);
    } else {
      setLoadingState(true);
    }

    super.onLoadFinished(loader, data);
  }

  @Override
  public CharSequence getTitle() {
    Nav nav = getNavigation();
    return nav != null ? nav.getTitle() : "";
  }

  @Override
  public LinkMode getLinkMode() {
    return LinkMode.MASTER;
  }

  @Override
  public boolean handleBackPressed() {
    return false;
  }
}
