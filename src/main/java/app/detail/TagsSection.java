package app.detail;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.config.SemanticsStrings;
import app.events2.Nav;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.ui.TagsController;
import app.util.ReplaceInfoUtil;
import app.util.StatusUtil;

import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.view.FlowLayout;
import com.selbero.azimov.view.TagView;

import java.util.Collection;

import app.items.DetailsItem.Status;
import app.items.FragmentRefProvider;
import app.interfaces.NamedTag;

/**
 * Section showing the tags of an attendee.
 */
public class TagsSection extends BaseCardSection {

    private TextView tagsCountView;
    private View tagsEmptyView;
    private View tagsAddButton;
    private ViewGroup tagsContainer;
    private TagsController tagLoader;
    private Collection<NamedTag> tagItems;

    /**
     * Basic constructor ensures loading of the tag source
     */
    public TagsSection(Cursor c, FragmentRefProvider p, DataObject dataObject) {
        super(c, p, dataObject);
        // Loaded in the constructor, so getStatus can answer before any view exists.
        loadTagSource();
    }

    /**
     * Adds view to the {@link #tagsContainer} for the set of
     * current {@link #tagItems}.
     */
    private void addTagViews() {
        // tagItems must already be set. refreshTags assigns it just before this call.
        for (NamedTag t : tagItems) {
            TagView view = new TagView(t, null, tagsContainer);
            view.setClickable(false);
            tagsContainer.addView(view);
        }
    }

    /**
     * Load the tags controller if the model is an attendee
     */
    private void loadTagSource() {
        // Only attendee models get a tag source. For others tagLoader stays null, so refreshTags
        // does nothing.
        if ("attendee".equals(model.getType())) {
            tagLoader = new TagsController(String.valueOf(model.getVersion()));
        }
    }

    /**
     * Loads the tags from the {@link #tagLoader} and adds their views.
     */
    private void refreshTags() {
        if (tagLoader != null) {
            // Load the tags for this attendee
            tagItems = tagLoader.getSelectedItems();

            // add the tags
            addTagViews();
        }
    }

    /**
     * Allows updating of the tags for the current attendee
     */
    private void onAddTagClick(View v) {
        // Both the add and the edit handlers open the selection screen. Only the tags grid opens
        // the plain list.
        openTagSelection(true);
    }

    /**
     * Allows updating of the tags for the current attendee
     */
    private void onEditTagClick(View v) {
        openTagSelection(true);
    }

    /**
     * Displays the tags list
     */
    private void onTagsClick(View v) {
        openTagSelection(false);
    }

    /**
     * Posts an event that opens the tags list
     */
    private void openTagSelection(boolean select) {
        // select chooses between the selection screen and the plain tags list.
        final String path = select ? "/tags_selection" : "/tags";
        Nav tags = new Nav(path);
        tags.setSerial(String.valueOf(model.getVersion()));
        ReplaceInfoUtil.postInfo(tags);
    }

    /**
     * Updates visibility of the tags UI.
     * The buttons are only shown for the current attendee.
     */
    private void updateTagsVisibility() {
        if (StatusUtil.isCurrentAttendee(model)) {
            // one of the two buttons is shown, depending on whether tags are selected
            boolean hasTags = tagLoader != null && !tagLoader.getSelectedItems().isEmpty();
            tagsEmptyView.setVisibility(hasTags ? View.VISIBLE : View.GONE);
            tagsAddButton.setVisibility(hasTags ? View.GONE : View.VISIBLE);
            // The count label copies the add button's visibility, so both are shown or hidden
            // together.
            tagsCountView.setVisibility(tagsAddButton.getVisibility());
        } else {
            tagsEmptyView.setVisibility(View.GONE);
            tagsAddButton.setVisibility(View.GONE);
            tagsCountView.setVisibility(View.GONE);
        }
    }

    @Override
    protected View createView(ViewGroup parent) {
        View rowView = LayoutInflater.from(getContext()).inflate(LayoutIds.tagsSection, parent, false);

        tagsContainer = (FlowLayout) rowView.findViewById(ResourceIds.tagsFlow);
        final TextView editTagsText = rowView.findViewById(ResourceIds.editTagsText);
        final TextView addTagText = rowView.findViewById(ResourceIds.addTagText);
        tagsCountView = (TextView) rowView.findViewById(ResourceIds.tagsCountText);
        tagsCountView.setText(SemanticsStrings.sectionAddTagDescription());
        tagsEmptyView = rowView.findViewById(ResourceIds.tagsEmpty);
        tagsAddButton = rowView.findViewById(ResourceIds.tagsAdd);

        // only the current attendee can edit the tags
        if (StatusUtil.isCurrentAttendee(model)) {
            editTagsText.setText(SemanticsStrings.sectionEditTags());
            addTagText.setText(SemanticsStrings.sectionAddTagButton());

            tagsEmptyView.setOnClickListener(this::onAddTagClick);
            tagsAddButton.setOnClickListener(this::onEditTagClick);
        }

        // Clicking on any of the tags will open
        // the list screen, whether it should be allowed to edit
        // should be identified by the current attendee status.
        View tagGrid = rowView.findViewById(ResourceIds.tagsGrid);
        tagGrid.setOnClickListener(this::onTagsClick);

        refreshTags();
        updateTagsVisibility();
        return rowView;
    }

    /**
     * Returns {@link Status#VISIBLE} for the current attendee
     * or when the tag source has a selection.
     */
    @Override
    public Status getStatus() {
        Status visible = Status.VISIBLE;
        if (!StatusUtil.isCurrentAttendee(model)) {
            // Other attendees see the section only when their tag source has a selection.
            if (tagLoader == null || tagLoader.getSelectedItems().isEmpty()) {
                visible = Status.HIDDEN;
            }
        }
        return visible;
    }

    @Override
    public void onRefresh() {
        if (tagsContainer != null && getStatus() == Status.VISIBLE) {
            // refresh the tags
            tagsContainer.removeAllViews();
            // A fresh tag source is created so the reload picks up the latest tags.
            loadTagSource();
            refreshTags();
        }

        // The visibility update needs the views assigned in createView. A non-null rootView is
        // taken to mean that has run.
        if (rootView != null) {
            updateTagsVisibility();
        }

        super.onRefresh();
    }
}
