/*
 * Search screen that shows matching events in a grid driven by a SearchPresenter. onCreate
 * inflates the layout, creates the presenter, inflates a themed toolbar holding the SearchView,
 * and sets up the adapter and empty view. onStart attaches the view, which restarts the
 * presenter's query stream, then installs the query listener and replays any query carried by the
 * launching intent. A submitted query goes to the presenter; results come back through setEvents
 * and showEmptyState, and errors appear as a toast. Both the back button and the close container
 * hide the keyboard and finish the activity.
 */
package com.pritelor.multievent.view.search;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.core.model.Product;
import com.selbero.azimov.view.emptyview.EmptyView;

import app.util.AndroidUtils;
import app.util.ApiSupport;

import java.io.IOException;
import java.util.List;

import app.multievent.MultiEventComponent;
import app.multievent.MultiEventStrings;
import app.multievent.MultiEventThemeResolver;

import callback.ItemsCallback;

import event.EventItem;

import eventlist.EventListAdapter;
import eventlist.EventListView;

import app.res.VenueCategoryObject;
import app.res.ResourceIds;
import app.res.LayoutIds;

import toast.Analytics;
import toast.ToastBuilder;

import app.theme3.DefaultTheme;
import app.theme3.StatusBarThemer;

import network.Connectivity;

public class MEGSearchActivity extends AppCompatActivity implements EventListView, SearchView.OnQueryTextListener {
    private SearchPresenter presenter;
    private MultiEventComponent component;
    private FrameLayout closeContainer;
    private ImageButton backButton;
    private SearchView searchView;
    private EventListAdapter adapter;
    private EmptyView emptyView;
    private RecyclerView recyclerView;
    private FrameLayout searchContainer;
    private FrameLayout contentLayout;

    /**
     * Hides the keyboard first, then finishes with the activity's exit transition.
     */
    private void closeSearch() {
        AndroidUtils.hideKeyboard(this, searchView);
        finishAfterTransition();
    }

    private void setupRecyclerView() {
        // The presenter is the click listener, so tapping a result opens the event details dialog
        // through getActivity.
        adapter = new EventListAdapter(presenter.getListType(), presenter);
        // The column count comes from the presenter's catalog type and the orientation at
        // creation.
        recyclerView.setLayoutManager(new GridLayoutManager(this, presenter.getSpanCount()));
        recyclerView.setAdapter(adapter);
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setChangeDuration(400L);
        recyclerView.setItemAnimator(itemAnimator);
    }

    private void setupSearchView(MultiEventStrings strings, MultiEventThemeResolver resolver) {
        // Applies the searchable configuration registered for this activity's component.
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        searchView.setQueryHint(strings.getSearchHint());
        searchView.setImeOptions(searchView.getImeOptions() |
                EditorInfo.IME_ACTION_SEARCH |
                EditorInfo.IME_FLAG_NO_EXTRACT_UI |
                EditorInfo.IME_FLAG_NO_FULLSCREEN);
        // The inner text field is found by its appcompat id. When it exists and is an EditText,
        // its text and hint take the theme's primary and secondary colors.
        View searchEditText = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        if (searchEditText != null && searchEditText instanceof EditText) {
            EditText editText = (EditText) searchEditText;
            editText.setTextColor(resolver.getTextColorPrimary(this));
            editText.setHintTextColor(resolver.getTextColorSecondary(this));
        }
    }

    private void setupToolbar(MultiEventThemeResolver resolver) {
        // The stub is inflated with a themed inflater, so the toolbar views take the search
        // toolbar theme. closeContainer must already be assigned, which onCreate does before
        // calling this.
        ContextThemeWrapper context = new ContextThemeWrapper(this,
                VenueCategoryObject.search_toolbar_theme);
        ViewStub stub = findViewById(ResourceIds.toolbar_stub);
        stub.setLayoutInflater(LayoutInflater.from(context));
        stub.setLayoutResource(LayoutIds.search_toolbar);
        searchContainer = (FrameLayout) stub.inflate();
        backButton = searchContainer.findViewById(ResourceIds.back_button);
        searchView = searchContainer.findViewById(ResourceIds.search_view);
        searchContainer.setBackgroundColor(resolver.getActionBarColor(this));
        closeContainer.setOnClickListener(this::onBackClick);
        backButton.setOnClickListener(this::onCloseClick);
        StatusBarThemer themer = new StatusBarThemer();
        themer.applyTheme(this, new DefaultTheme(this));
    }

    private void onBackClick(View view) {
        closeSearch();
    }

    private void onCloseClick(View view) {
        closeSearch();
    }

    private void showEmptyView() {
        // Unlike showEmptyState, this shows the empty view with no check of the adapter count.
        emptyView.setState(0);
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void addEvents(List<EventItem> events) {
        // Appends without notifying any observer, since this screen ignores setListObserver.
        adapter.addItems(events);
        showContent();
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning true marks the submit as handled by this listener, so the SearchView does not
        // perform its default search action.
        presenter.submitQuery(query);
        return true;
    }

    @Override
    public void showLoading() {
        // Shown at once, with no delay, unlike the list fragment's loading state.
        emptyView.setState(1);
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void showEmptyState() {
        if (adapter.getItemCount() == 0) {
            showEmptyView();
        }
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing does not search. It only stretches the content to full height.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
        params.height = FrameLayout.LayoutParams.MATCH_PARENT;
        contentLayout.setLayoutParams(params);
        return true;
    }

    public void bindEmptyView() {
        presenter.bindEmptyView(emptyView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_search);
        Connectivity.init();
        component = Product.getInstance().getComponent(MultiEventComponent.class);
        // The presenter is created before the views are set up because the adapter and empty view
        // read from it. Views are looked up before setupToolbar, which needs closeContainer, and
        // before setupRecyclerView, which needs recyclerView.
        presenter = new SearchPresenter(component);
        closeContainer = findViewById(ResourceIds.close_container);
        emptyView = findViewById(ResourceIds.empty_view);
        contentLayout = (FrameLayout) findViewById(ResourceIds.content_layout);
        recyclerView = findViewById(ResourceIds.recycler_view);
        MultiEventThemeResolver resolver = component.getThemeResolver();
        setupToolbar(resolver);
        setupSearchView(component.getStrings(), resolver);
        setupRecyclerView();
        bindEmptyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public void onEnterAnimationComplete() {
        // Focus and the soft keyboard are requested only after the enter transition finishes.
        super.onEnterAnimationComplete();
        searchView.requestFocus();
        InputMethodManager imm = (InputMethodManager) searchView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchView.findViewById(androidx.appcompat.R.id.search_src_text), InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Fills the field without submitting, so a query from the intent still waits for a submit.
        // onStart also calls this with the launching intent.
        if (intent != null && intent.hasExtra(SearchManager.QUERY)) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            if (!TextUtils.isEmpty(query)) {
                searchView.setQuery(query, false);
            }
        }
    }

    @Override
    protected void onPause() {
        // Passing 0 for both animations turns off the pending transition animation when the
        // activity pauses.
        overridePendingTransition(0, 0);
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Attaching restarts the presenter's query subscription; queries sent before this are not
        // searched.
        presenter.attachView(this);
        searchView.setOnQueryTextListener(this);
        onNewIntent(getIntent());
    }

    @Override
    public void setEvents(List<EventItem> events) {
        adapter.setItems(events);
        // An empty result shows the empty view directly instead of an empty list.
        if (events.isEmpty()) {
            showEmptyView();
        } else {
            showContent();
        }
    }

    @Override
    public void showError(Throwable throwable) {
        // An IOException or missing network replaces the error's message with the component's
        // error text. The view state is left as it is.
        String message = throwable.getMessage();
        if (throwable instanceof IOException || !ApiSupport.isNetworkAvailable()) {
            message = component.getStrings().getErrorText();
        }
        Analytics.builder(this)
                .setMessage(message)
                .setDuration(ToastBuilder.ToastDuration.LONG)
                .show();
    }

    @Override
    public void showContent() {
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void setListObserver(ItemsCallback<List<EventItem>> callback) {

    }
}
