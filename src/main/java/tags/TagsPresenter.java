package tags;

import app.core.ThreadPools;
import app.ui.TagsController;
import app.util.AndroidUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.interfaces.NamedTag;

import app.presenter.BasePresenter;

/**
 * Loads an attendee's tags off the main thread and delivers them to a TagsView. requestTags
 * optionally shows loading and queues loadTags on the disk pool. loadTags reads the selected items
 * from a TagsController and turns each into a Tag. It then returns to the main thread, to
 * deliverTags on success or to reportError for a blank id. Both callbacks re-fetch the view and do
 * nothing if none is attached.
 */
public class TagsPresenter extends BasePresenter<TagsView> {

    public void requestTags(String serial, boolean showLoading) {
        TagsView view = getView();
        if(showLoading && view != null) {
            view.showLoading();
        }
        ThreadPools.getDiskPool().executeRunnable(() -> {
            loadTags(serial);
        });
    }

    private void loadTags(String attendeeId) {
        // A null id, or one that is empty after trimming (such as "  "), goes straight to
        // reportError on the main thread without building a controller.
        if((attendeeId == null || attendeeId.trim().isEmpty())) {
            AndroidUtils.runOnMainThread(this::reportError);
            return;
        }
        List<Tag> tags = new ArrayList<>();
        TagsController tagsController = new TagsController(attendeeId);

        Collection<NamedTag> namedTags = tagsController.getSelectedItems();

        // A null or empty selection yields an empty list that is still delivered, so showTags
        // clears the screen.
        if(namedTags != null && !namedTags.isEmpty()) {
            for(NamedTag namedTag: namedTags) {
                // Each NamedTag's serial becomes the Tag id, with its name as the display name.
                tags.add(new Tag(namedTag.getSerial(), namedTag.getName()));
            }
        }
        AndroidUtils.runOnMainThread(() -> deliverTags(tags));
    }

    private void deliverTags(List<Tag> list) {
        TagsView view = getView();
        // getView is read again on the main thread; if the view was detached during the load, the
        // results are dropped.
        if(view != null) {
            view.showTags(list);
            view.hideLoading();
        }
    }

    private void reportError() {
        TagsView view = getView();
        if(view != null) {
            // The view receives a new NullPointerException as the error for a blank attendee id.
            view.showError(new NullPointerException());
        }
    }
}
