package app.events2;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

/**
 * An interface for generating page view from an adapter
 */
public interface PageViewFactory {
	/**
	 * Generates a view representing the page at position @position, for the view pager/adapter combination
	 *
	 * @param position Index of the page that is getting generated
	 * @param parent The parent of the inflated view
	 * @param adapter The adapter that uses this factory
	 */
	public View createPageView(int position, ViewGroup parent, PagerAdapter adapter);

}
