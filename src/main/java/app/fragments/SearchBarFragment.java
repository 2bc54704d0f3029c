package app.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.config.AppConfig;
import app.events2.Nav;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.util.AndroidUtils;

import bus.EventBus;

/**
 * Bar that displays a search query field.
 */
public class SearchBarFragment extends Fragment {

    // the explicit search hint
    public static String EXTRA_SEARCH_HINT_KEY = "com.selbero.azimov.fragments.Search_Bar_F.EXTRA_SEARCH_HINT";

    // the EditText we're using for the search field
    public EditText searchField;

    // the search hint
    private String searchHint = "";

    // whether we want to do the search when the user types
    private boolean searchOnTextChange = true;

    // the debounce for the search
    private final long debounceMillis = (long) (AppConfig.searchAutomaticExecutionDelay() * 1000f);

    // the debounce handler
    @SuppressLint("HandlerLeak")
    private final Handler searchHandler = new Handler(Looper.myLooper()) {
        // A delayed search is dropped once the activity is gone or finishing. Only what == 0
        // carries a query string.
        public void handleMessage(android.os.Message msg) {
            Activity activity = SearchBarFragment.this.getActivity();
            if (activity != null && !activity.isFinishing()) {
                if (msg.what == 0) {
                    String query = (String) msg.obj;
                    EventBus.post(new SearchListFragment.SearchQuery(query));
                }
            }
        }
    };

    // the last query - we "remember" it in case the user opens a flyover view and goes back
    private String lastQuery = "";

    /**
     * Creates a new instance with the given search hint.
     */
    public static SearchBarFragment newInstance(String searchHint) {
        // The hint travels in the arguments so it survives recreation. onCreate reads it back.
        SearchBarFragment sf = new SearchBarFragment();

        Bundle args = new Bundle();
        args.putString(EXTRA_SEARCH_HINT_KEY, searchHint);

        sf.setArguments(args);
        return sf;
    }

    /**
     * Hide keyboard when the user clicks search.
     */
    private boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // Returning true consumes the search action. When text-change search is on, typing has
        // already scheduled the query, so it is not scheduled twice.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {

            // hide keyboard
            AndroidUtils.hideKeyboard(getActivity(), getView());

            // make sure we do the search
            if (!searchOnTextChange) {
                scheduleSearch();
            }

            return true;
        }

        return false;
    }

    /**
     * Clear the text. If the search field already is empty, close this fragment.
     */
    private void onClearClicked(View v) {
        // An empty field closes the bar through the parent fragment manager. Otherwise the text is
        // cleared, which also fires the watcher and schedules an empty query.
        if (searchField != null && searchField.getText().toString().equals("")) {
            getParentFragmentManager().popBackStack();
        } else {
            searchField.setText("");
        }
    }

    /**
     * Restores the last search query that this fragment is aware of.
     */
    private void restoreSearch() {

        // get the nav
        Nav nav = getNavigation();

        // A query remembered by this instance wins. The nav's query is used only when nothing is
        // remembered.
        if (TextUtils.isEmpty(lastQuery) && nav != null) {
            lastQuery = nav.getSearchQuery();
        }

        // update field
        searchField.setText(lastQuery);

        // and trigger
        scheduleSearch();
    }

    /**
     * Schedules the search.
     */
    private void scheduleSearch() {

        // read query from the edit text
        String query = searchField.getText().toString();

        // remove anything queued
        searchHandler.removeMessages(0);

        // post the message with the search query
        Message msg = Message.obtain(searchHandler, 0, query);
        // Each call cancels the pending message first, so only the last change within the delay
        // searches. The delay is configured in seconds and truncated: 0.5 gives 500 ms.
        searchHandler.sendMessageDelayed(msg, debounceMillis);
    }

    private Nav navigation;

    /**
     * The Nav is built once from the "navigation" Uri and cached. It stays null, and is rechecked
     * on each call, while the arguments or Uri are absent.
     */
    protected Nav getNavigation() {
        if (navigation == null) {
            Bundle args = getArguments();
            if (args != null) {
                Uri uri = args.getParcelable("navigation");
                if (uri != null) {
                    navigation = new Nav(uri);
                }
            }
        }

        return navigation;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The watcher is added before restoreSearch. The restored setText therefore schedules a
        // search, and restoreSearch's own schedule replaces it, leaving one message.
        super.onActivityCreated(savedInstanceState);

        // find the edit text
        searchField = (EditText) getView().findViewById(ResourceIds.searchText);

        // initial text size
        searchField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);

        // hint
        searchField.setHint(searchHint);

        // focus on the text field
        searchField.requestFocus();

        // add listeners to trigger events when the user presses keys
        if (searchOnTextChange) {
            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // check query.
                    if (s.length() == 0) {
                        // Text is 15 sp when empty and 18 sp otherwise. Clearing the field leaves
                        // lastQuery unchanged, so the remembered query survives an empty field.
                        searchField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
                    } else {
                        searchField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
                        lastQuery = s.toString();
                    }

                    // this may trigger a search
                    scheduleSearch();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }

        // add click listeners
        searchField.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));

        ImageButton closeButton = getView().findViewById(ResourceIds.searchClear);
        closeButton.setOnClickListener(v -> onClearClicked(v));

        // restore the last search query
        restoreSearch();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Both options are read only when present. The defaults are search-on-typing and an empty
        // hint.
        if (args != null
                && args.containsKey("com.selbero.azimov.fragments.Search_Bar_F.EXTRA_SEARCH_ON_TEXT_CHANGE")) {
            searchOnTextChange = args.getBoolean("com.selbero.azimov.fragments.Search_Bar_F.EXTRA_SEARCH_ON_TEXT_CHANGE");
        }

        if (args != null && args.containsKey(EXTRA_SEARCH_HINT_KEY)) {
            searchHint = args.getString(EXTRA_SEARCH_HINT_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
            Bundle savedInstanceState) {

        // inflate the search bar layout
        return layoutInflater.inflate(LayoutIds.searchBar, viewGroup, false);
    }

    @Override
    public void onPause() {

        // hide keyboard
        AndroidUtils.hideKeyboard(getActivity(), getView());

        // clear the searches
        searchHandler.removeMessages(0);

        // Pending searches are dropped so none is posted after leaving the screen.
        super.onPause();
    }

    private boolean focusRequested;

    @Override
    public void onResume() {
        super.onResume();
        // Focus and keyboard are forced only on the first resume of this instance.
        if (!focusRequested) {
            focusRequested = true;
            searchField.requestFocus();
            AndroidUtils.showKeyboard(getActivity(), searchField);
        }
    }

}
