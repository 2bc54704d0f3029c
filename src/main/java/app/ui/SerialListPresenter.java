/*
 * Shows the items carrying one tag in two loader stages. load starts loader 1232, whose cursor
 * comes from the repository's tag query; when it finishes, the values in its first column are
 * joined with commas and loader 122 is restarted with them, and that loader's attendee cursor goes
 * into the adapter. Any other loader id gets an empty cursor loader, and addHeader shows the tag
 * as a non-clickable view above the list.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.selbero.azimov.model.AttendeeTagRepository;
import com.selbero.azimov.view.BottomBarView;
import com.selbero.azimov.view.TagView;

import app.ui.adapters.AttendeeCursorAdapter;
import app.navigation.NavigationHost;
import app.lists.ListController;
import app.interfaces.NamedTag;
import app.events2.Nav;
import com.selbero.azimov.model.Attendee;
import res.R;
import app.util.SqlCursorLoader;
import app.util.AndroidUtils;

/**
 * Presenter for showing the items tagged with a single tag.
 * The serials of the tag are loaded first, then the items for those serials.
 */
public class SerialListPresenter implements ListController, LoaderManager.LoaderCallbacks<Cursor> {

	private final Context context;
	private final Nav route;
	private final AttendeeCursorAdapter adapter;
	private AttendeeTagRepository tagStore;
	private NamedTag tag;
	private final LoaderManager loaderManager;

	public SerialListPresenter(LoaderManager loaderManager, NamedTag tag, NavigationHost fragment) {
		context = fragment.getAppContext();
		route = fragment.getNavigation();
		adapter = new AttendeeCursorAdapter(fragment.getActivity());
		tagStore = new AttendeeTagRepository();
		this.tag = tag;
		this.loaderManager = loaderManager;
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Only the items loader clears the adapter; resetting the serials loader leaves the list
		// as it is.
		if (loader.getId() == 122) {
			if (adapter != null) {
				adapter.swapCursor(null);
			}
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		if (id != 122) {
			if (id != 1232) {
				return SqlCursorLoader.createEmpty(context);
			}
			return tagStore.createTagQuery(tag);
		}
		// The args come from loadItemsForSerials, which always puts extra_serials in the bundle.
		return Attendee.getAttendeesBySerials(context, args.getString("extra_serials"));
	}

	@Override
	public BaseAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Joins the serials of the cursor and starts loading the matching items.
	 */
	protected void loadItemsForSerials(Cursor cursor) {
		StringBuilder builder = new StringBuilder();
		// Rewinds before the loop so every row is read even if the cursor was already moved.
		// Example: rows A1 and B2 give A1,B2; an empty cursor gives an empty string.
		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {
			if (builder.length() != 0) {
				builder.append(",");
			}
			builder.append(cursor.getString(0));
		}
		Bundle bundle = new Bundle();
		bundle.putString("extra_serials", builder.toString());
		// restartLoader rather than initLoader, so each new serial list reruns the items query
		// instead of reusing an earlier result.
		loaderManager.restartLoader(122, bundle, this);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		int id = loader.getId();
		if (id != 122) {
			if (id == 1232) {
				loadItemsForSerials(cursor);
			}
		} else {
			if (adapter != null) {
				adapter.swapCursor(cursor);
			}
		}
	}

	@Override
	public void load() {
		loaderManager.initLoader(1232, null, this);
	}

	@Override
	public void addHeader(ViewGroup group) {
		// 10 dp converted to pixels, applied to all four sides.
		int padding = AndroidUtils.dipToPixels(10);
		group.setPadding(padding, padding, padding, padding);
		// With attachToRoot true, inflate returns group itself, so the container is looked up
		// across the whole group.
		ViewGroup container = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.tag_header, group, true).findViewById(R.id.tag_header_container);
		LinearLayout tagView = new TagView(tag, route, null);
		tagView.setOnClickListener(null);
		tagView.setClickable(false);
		container.addView(tagView);
	}

	@Override
	public View getEmptyView() {
		return null;
	}

	@Override
	public void setBottomBar(BottomBarView view) {}

}
