/*
 * Tag search screen: typing in the search box restarts a cursor loader whose results fill a list,
 * and the currently selected tags appear as TagViews in a height-capped scroll area above it.
 * Tapping a list row selects that tag and tapping a TagView deselects it. While resumed, the
 * TagSelector's change callback rebuilds the TagViews. The sync menu item saves the tags on a disk
 * thread, then goes back on the main thread.
 */
package app.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;

import androidx.loader.content.Loader;

import com.selbero.azimov.view.MaxHeightScrollView;
import com.selbero.azimov.view.TagView;

import app.core.ThreadPools;

import app.util.AndroidUtils;
import app.util.BackPressHelper;
import app.util.ViewUtil;

import java.util.Collection;

import app.interfaces.NamedTag;
import app.tags.TagListener;
import app.tags.TagSelector;

import app.config.SemanticsStrings;

import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringRes;

import app.events2.Nav;

import app.ui.TagsController;

import app.ui.adapters.NameCursorAdapter;

public class SearchFragment extends BaseFragment implements TagListener, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Created in onActivityCreated, so it is null before then; onResume and onPause check it.
     */
    private TagSelector tagSelector;
    private ViewGroup container;
    /**
     * Set only when a sync starts. After that, further taps only relabel the button and return.
     */
    private volatile boolean syncing;
    private EditText searchBox;
    private ListView list;
    private CursorAdapter adapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final Nav nav = getNavigation();
        final String serial = nav != null ? nav.getSerial() : null;
        // A missing or empty navigation serial is passed to the controller as the string "-1".
        tagSelector = new TagsController(TextUtils.isEmpty(serial) ? "-1" : serial);
        // Must run first because the later steps use the container, list and search box it sets;
        // if there is no root view, these stay null.
        findViews();
        setupScroll();
        populateItems();
        setupSearch();
    }

    private void findViews() {
        final View root = getView();
        if (root == null) {
            return;
        }
        container = (ViewGroup) root.findViewById(ResourceIds.tagContainer);
        list = (ListView) root.findViewById(ResourceIds.tagList);
        searchBox = (EditText) root.findViewById(ResourceIds.searchBox);
    }

    private void setupSearch() {
        // Every keystroke restarts the loader with the box's full current text.
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                runSearch(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });
        searchBox.setHint(SemanticsStrings.searchPlaceholder());
        // The adapter must exist before the first load, since onLoadFinished swaps cursors into
        // it; the initial load uses the empty string.
        adapter = new NameCursorAdapter(getSafeContext(), null);
        runSearch("");
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            onListItemClick(parent, view, position, id);
        });
    }

    private void setupScroll() {
        final View root = getView();
        if (root == null) {
            return;
        }
        // Caps the tag area at 13% of the screen height. Example: on a 2000 px tall display the
        // maximum is 260 px.
        final MaxHeightScrollView scrollView =
                (MaxHeightScrollView) root.findViewById(ResourceIds.tagScroll);
        final DisplayMetrics metrics = new DisplayMetrics();
        double height = 0;
        if (getActivity() != null) {
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            height = metrics.heightPixels * 0.13; //13% of the screen
        }
        // Without an activity, the height stays 0 and a fixed 92 is used instead.
        if (height == 0) scrollView.setMaxHeight(92);
        else scrollView.setMaxHeight(height);
        // Any layout change of the container, such as a tag being added, scrolls to the bottom so
        // the last tag view stays visible.
        container.addOnLayoutChangeListener(
                (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                    scrollToEnd(scrollView, v, left, top, right, bottom, oldLeft, oldTop, oldRight,
                            oldBottom);
                });
    }

    /**
     * All the layout coordinates are ignored; only the scroll view is used.
     */
    private static void scrollToEnd(MaxHeightScrollView scrollView, View v, int left, int top,
                                    int right, int bottom, int oldLeft, int oldTop,
                                    int oldRight, int oldBottom) {
        scrollView.fullScroll(View.FOCUS_DOWN);
    }

    /**
     * Appends without clearing, so callers that rebuild, such as onTagsChanged, must empty the
     * container first.
     */
    private void populateItems() {
        for (final NamedTag item : tagSelector.getSelectedItems()) {
            final View child = createItemView(item);
            container.addView(child);
        }
    }

    private TagView createItemView(NamedTag item) {
        final TagView child = new TagView(item, getNavigation(), container);
        child.addIcon();
        child.setOnClickListener(v -> onItemClicked(item, v));
        return child;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds two text items to the menu, help and sync, with their labels uppercased.
        ViewUtil.addMenuTextItem(menu, getString(StringRes.helpLabel).toUpperCase(),
                v -> onHelpClicked(v));
        ViewUtil.addMenuTextItem(menu, getString(StringRes.syncLabel).toUpperCase(),
                v -> onSyncClicked(v));
    }

    private void onHelpClicked(View v) {
        AndroidUtils.hideFragmentKeyboard(this);
        BackPressHelper.handleBack(getActivity());
    }

    /**
     * The label switches to the syncing text before the guards, so even an ignored tap relabels
     * the button. The save then runs on the disk pool, off the main thread.
     */
    private void onSyncClicked(View v) {
        ((TextView) v).setText(getString(StringRes.syncingLabel).toUpperCase());
        AndroidUtils.hideFragmentKeyboard(this);
        if (syncing) {
            return;
        }
        if (getNavigation() == null) {
            return;
        }
        syncing = true;
        ThreadPools.getDiskPool().executeRunnable(() -> onRefreshClicked(v));
    }

    private void onRefreshClicked(View v) {
        tagSelector.saveTags();
        // The UI work has to go back to the main thread, because this runs on the disk pool.
        AndroidUtils.runOnMainThread(() -> onResetDone(v));
    }

    private void onResetDone(View v) {
        ((TextView) v).setText(StringRes.syncLabel);
        BackPressHelper.handleBack(getActivity());
    }

    private void runSearch(final String search) {
        final Bundle args = new Bundle();
        args.putString("args_search", search);
        // restartLoader drops any previous load for this id, so only the newest query's cursor
        // reaches the adapter.
        LoaderManager.getInstance(this).restartLoader(123542, args, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (tagSelector != null) {
            // Registered only while resumed, so tag changes made while paused do not rebuild the
            // container.
            tagSelector.addListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (tagSelector != null) {
            tagSelector.removeListener(this);
        }
    }

    @Override
    public void onStop() {
        // Hides the keyboard before the superclass stops the fragment.
        AndroidUtils.hideFragmentKeyboard(this);
        super.onStop();
    }

    @Override
    public void onTagsChanged(Collection<NamedTag> items) {
        container.removeAllViews();
        populateItems();
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        // The query falls back to "" when the bundle has no search string.
        return tagSelector.searchTags(args.getString("args_search", ""));
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // swapCursor does not close the old cursor; the loader manages the lifetime of the cursors
        // it delivers.
        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Guards a reset that arrives when no adapter was ever created.
        if (adapter == null) {
            return;
        }
        adapter.swapCursor(null);
    }

    private void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Relies on the adapter returning a NamedTag for each row. The item is marked selected
        // before the selector is told.
        NamedTag item = (NamedTag) parent.getItemAtPosition(position);
        item.setSelected(true);
        tagSelector.selectTag(item);
    }

    private void onItemClicked(NamedTag item, View v) {
        // The TagView disappears only when the selector reports the change through onTagsChanged.
        tagSelector.deselectTag(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.searchLayout, container, false);
    }
}
