/*
 * Shows the tags list for the serial passed in through navigation. onViewCreated reads that serial
 * into tagFilter and sets up the RecyclerView with a linear layout, dividers and a TagsAdapter.
 * onStart and onActivityCreated ask TagsPresenter to load tags for the filter. The presenter
 * reports back through showTags, which replaces the adapter's content. When the filter equals the
 * current attendee's id, the options menu gets a selection item. That item and openTagList both
 * navigate by posting a Nav with a serial.
 */
package tags;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.mvp.ui.PresenterFragment;

import app.util.ViewUtil;
import app.util.ReplaceInfoUtil;

import java.util.Collection;

import app.events2.Nav;

import app.res.ResourceIds;
import app.res.StringRes;
import app.res.LayoutIds;

import com.selbero.azimov.services.AttendeeService;

import adapters.TagsAdapter;

public class TagsFragment extends PresenterFragment<TagsView, TagsPresenter> implements TagsView {

    private TagsAdapter adapter;
    private String tagFilter;

    /**
     * adapter is created in onViewCreated, so this only works after the view exists;
     * notifyDataSetChanged rebinds every row after the replacement.
     */
    @Override
    public void showTags(Collection<Tag> tags) {
        adapter.setTags(tags);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected TagsPresenter createPresenter() {
        return new TagsPresenter();
    }

    @Override
    protected TagsView getPresenterView() {
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.tagsFragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without navigation data, tagFilter stays null and neither lifecycle callback requests
        // tags.
        Nav nav =  getNavigation();
        if(nav != null) {
            tagFilter = nav.getSerial();
        }
        RecyclerView recyclerView = view.findViewById(ResourceIds.tagsRecycler);

        // use a linear layout manager
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        // Passing false leaves no divider under the last tag.
        recyclerView.addItemDecoration(new DividerItemDecoration(requireContext(), false));
        // The adapter receives this fragment; it is created here, before onStart triggers a load,
        // so showTags has a target when results arrive.
        adapter = new TagsAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        if(tagFilter != null) {
            // showLoading is false, so the presenter does not call showLoading before the
            // background load.
            presenter.requestTags(tagFilter, false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This is the same request as in onStart; each call queues its own load on the disk pool.
        if(tagFilter != null) {
            presenter.requestTags(tagFilter, false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The attendee id is turned into a string before the comparison; an attendee id of 42
        // matches a tagFilter of "42" and adds the item, while any other filter or a null filter
        // adds nothing.
        if(tagFilter != null && String.valueOf(AttendeeService.getInstance().getAttendeeId()).equals(tagFilter)) {
            // add the menu item
            ViewUtil.addMenuTextItem(menu, getString(StringRes.tagsSelectionLabel).toUpperCase(), this::openTagsSelection);
        }
    }

    private void openTagsSelection(View view) {
       // Opens the selection screen for the same serial this list shows; ReplaceInfoUtil posts the
       // Nav for handling.
       Nav nav = new Nav("/tags_selection");
       nav.setSerial(tagFilter);
       ReplaceInfoUtil.postInfo(nav);
    }

    @Override
    public void openTagList(String id) {
        // Navigates to a single tag's list, passing the tag serial given by the caller.
        Nav nav = new Nav("/tags_list");
        nav.setSerial(id);
        ReplaceInfoUtil.postInfo(nav);
    }

    @Override
    public void showError(Throwable throwable) {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }
}
