/*
 * Holds one attendee's tags in load order. The constructor fills the set from the repository,
 * selectTag and deselectTag flip selection on the stored tags and tell every registered listener,
 * searchTags ranks matches from the tag table, and saveTags writes the set back.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.Loader;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.AttendeeTagRepository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.config.AppConfig;
import app.db.DatabaseProvider;
import app.interfaces.NamedTag;
import app.tags.TagListener;
import app.tags.TagSelector;
import app.util.SqlCursorLoader;
import app.util.SqlQuery;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The tags of one attendee: loaded from the tag repository, selected and deselected by the user,
 * searched in the event's tag table and saved back for sync.
 */
public class TagsController implements TagSelector {

    private final AttendeeTagRepository repository = new AttendeeTagRepository();
    /**
     * Keeps the loaded order and drops tags equal to ones already present.
     */
    private final Set<NamedTag> tags = new LinkedHashSet<>();
    private final List<TagListener> listeners = new ArrayList<>();

    public TagsController(String attendeeId) {
        tags.addAll(repository.getTagsForAttendee(attendeeId));
    }

    @Override
    public Collection<NamedTag> getSelectedItems() {
        Collection<NamedTag> selected = new ArrayList<>();
        for (NamedTag tag : tags) {
            if (tag.isSelected()) {
                selected.add(tag);
            }
        }
        return selected;
    }

    @Override
    public void selectTag(NamedTag tag) {
        // A tag not yet in the set is added with its own selected state.
        if (!tags.add(tag)) {
            // When an equal tag is already stored, the stored instance is marked selected and the
            // passed one is not kept.
            setSelected(tag, true);
        }
        notifyListeners();
    }

    @Override
    public void deselectTag(NamedTag tag) {
        // A tag not in the set changes nothing, yet listeners are still notified.
        setSelected(tag, false);
        notifyListeners();
    }

    private void setSelected(NamedTag tag, boolean selected) {
        for (NamedTag existing : tags) {
            if (existing.equals(tag)) {
                existing.setSelected(selected);
            }
        }
    }

    @Override
    public Loader<Cursor> searchTags(String text) {
        Context context = Controller.getAppContext();
        SQLiteDatabase database = DatabaseProvider.getDatabase();
        if (database == null) {
            return SqlCursorLoader.createEmpty(context);
        }
        // Exact and whole-word matches score higher than plain substring matches.
        SqlQuery query = new SqlQuery("SELECT serial as _id, LIKE(?, tag) * 300 + LIKE(?, tag) * 140 + LIKE(?, tag) * 120 + LIKE(?, tag) * 80 + LIKE(?, tag) * 75 + LIKE(?, tag) * 50 + LIKE(?, tag) * 25 + 0 AS bonus FROM tag WHERE ((tag LIKE ?)) ORDER BY bonus DESC, tag ASC, serial ASC LIMIT ?");
        // The first seven arguments are the LIKE patterns in weight order. For example, the text
        // ab scores 300+75+50+25 = 450 against the tag ab, and 140+75+25 = 240 against the tag ab
        // cd.
        query.addArg(text);
        query.addArg(text + " %");
        query.addArg("% " + text + " %");
        query.addArg("% " + text);
        query.addArg(text + "%");
        query.addArg("%" + text);
        query.addArg("%" + text + "%");
        // The eighth pattern keeps only rows containing the text at all, and the last argument
        // caps the row count.
        query.addArg("%" + text + "%");
        query.addArg(AppConfig.getTagSearchLimit());
        return new SqlCursorLoader(context, query, database);
    }

    @Override
    public void saveTags() {
        // Selected and unselected tags alike are handed to the repository.
        repository.saveTags(tags);
    }

    @Override
    public void addListener(TagListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(TagListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        // Listeners get a snapshot of the set, and the listener list is copied so that a listener
        // can add or remove itself during notification.
        Collection<NamedTag> items = new ArrayList<>(tags);
        for (TagListener listener : new ArrayList<>(listeners)) {
            listener.onTagsChanged(items);
        }
    }
}
