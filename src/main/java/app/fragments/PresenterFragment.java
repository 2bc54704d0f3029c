package app.fragments;

import androidx.loader.app.LoaderManager;

import app.events2.TagItem;
import app.lists.ListController;
import app.ui.SerialListPresenter;

/**
 * The fragment that shows the presenter
 *
 */

public class PresenterFragment extends AdListFragment2 {

	/**
	 * Create the adapter
	 *
	 * @return the adapter
	 */
	@Override
	protected ListController createAdapter() {
		// getNavigation() must be non-null here; its serial is wrapped in a TagItem for the list.
		String serial = getNavigation().getSerial();
		return new SerialListPresenter(LoaderManager.getInstance(this), new TagItem(serial), this);
	}
}
